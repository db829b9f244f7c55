/*
 * Wraps the share info list under the key result; null until set.
 */
package com.selterex.bean.forparse;

import com.selterex.bean.ShareInfoBean;
import java.util.List;

/**
 * Share info answer.
 */
public class ShareInfoParseBean {

    private List<ShareInfoBean> result;

    public List<ShareInfoBean> getResult() {
        return result;
    }

    public void setResult(List<ShareInfoBean> result) {
        this.result = result;
    }
}
