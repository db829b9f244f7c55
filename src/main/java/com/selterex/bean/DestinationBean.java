/*
 * Mutable holder of six String fields for one station entry: station name, train id, leave and
 * arrival times, mileage and poiXY, all null until their setters run.
 */
package com.selterex.bean;

public class DestinationBean {

    private String statioName;
    private String trainId;
    private String leaveTime;
    private String arrivedTime;
    /**
     * Mileage, like the times, is stored as text with no parsing or checks, so any arithmetic or
     * comparison needs the caller to convert it and handle null.
     */
    private String mileage;
    private String poiXY;


    public String getArrivedTime() {
        return arrivedTime;
    }

    public void setArrivedTime(String arrivedTime) {
        this.arrivedTime = arrivedTime;
    }

    public String getStatioName() {
        return statioName;
    }

    public void setStatioName(String statioName) {
        this.statioName = statioName;
    }

    public String getTrainId() {
        return trainId;
    }

    public void setTrainId(String trainId) {
        this.trainId = trainId;
    }

    public String getLeaveTime() {
        return leaveTime;
    }

    public void setLeaveTime(String leaveTime) {
        this.leaveTime = leaveTime;
    }

    public String getPoiXY() {
        return poiXY;
    }

    public void setPoiXY(String poiXY) {
        this.poiXY = poiXY;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }
}
