/*
 * Wraps the advert list under the key advertise; null until set.
 */
package com.selterex.bean.forparse;

import com.selterex.bean.AdverBean;
import java.util.List;

/**
 * Advert list answer.
 */
public class AdverParseBean {

    private List<AdverBean> advertise;

    public List<AdverBean> getAdvertise() {
        return advertise;
    }

    public void setAdvertise(List<AdverBean> advertise) {
        this.advertise = advertise;
    }
}
