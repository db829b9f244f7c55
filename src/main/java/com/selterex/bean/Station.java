/*
 * Serializable holder for one station: name, mileage, poiXY and isStop, each a String left null
 * until its setter runs.
 */
package com.selterex.bean;

import java.io.Serializable;

public class Station implements Serializable {

    private String stationName;
    private String mileage;
    private String poiXY;
    /**
     * isStop is text, not a boolean, so callers compare its string value and must allow for null
     * before setIsStop is called.
     */
    private String isStop;

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getPoiXY() {
        return poiXY;
    }

    public void setPoiXY(String poiXY) {
        this.poiXY = poiXY;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getIsStop() {
        return isStop;
    }

    public void setIsStop(String isStop) {
        this.isStop = isStop;
    }
}
