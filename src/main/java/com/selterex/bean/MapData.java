package com.selterex.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Mileage of a scanned trip: totalMileage text (ends with a 2-char unit) and the stations passed.
 */
public class MapData implements Serializable {

    private String totalMileage;
    private List<Station> stationList;

    public String getTotalMileage() {
        return totalMileage;
    }

    public void setTotalMileage(String totalMileage) {
        this.totalMileage = totalMileage;
    }

    public List<Station> getStationList() {
        return stationList;
    }

    public void setStationList(List<Station> stationList) {
        this.stationList = stationList;
    }
}
