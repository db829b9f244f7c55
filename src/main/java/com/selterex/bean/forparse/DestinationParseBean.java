/*
 * Wraps a train's list of stops under the key station; null until set.
 */
package com.selterex.bean.forparse;

import com.selterex.bean.DestinationBean;
import java.util.List;

/**
 * Stops of a train.
 */
public class DestinationParseBean {

    private List<DestinationBean> station;

    public List<DestinationBean> getStation() {
        return station;
    }

    public void setStation(List<DestinationBean> station) {
        this.station = station;
    }
}
