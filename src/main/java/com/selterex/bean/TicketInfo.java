/*
 * Holds the fields read from a scanned train ticket, all text and initialised to "" instead of
 * null. Serializable, so the whole object can go through Java serialization as one value. The
 * never-null promise rests on callers passing non-null values to the setters, which store their
 * argument as given.
 */
package com.selterex.bean;

import java.io.Serializable;

/**
 * Fields read from a scanned train ticket (not JSON); never null.
 */
public class TicketInfo implements Serializable {

    /**
     * Each field starts as "" so a field the scan did not fill still reads as empty text rather
     * than null.
     */
    private String trainNum = "";
    private String personName = "";
    private String time = "";
    private String startPlace = "";
    private String endPlace = "";
    private String seatNum = "";
    private String imageBase = "";

    public String getTrainNum() {
        return trainNum;
    }

    /**
     * Stores the argument as given; pass "" rather than null to keep every getter non-null.
     */
    public void setTrainNum(String trainNum) {
        this.trainNum = trainNum;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStartPlace() {
        return startPlace;
    }

    public void setStartPlace(String startPlace) {
        this.startPlace = startPlace;
    }

    public String getEndPlace() {
        return endPlace;
    }

    public void setEndPlace(String endPlace) {
        this.endPlace = endPlace;
    }

    public String getSeatNum() {
        return seatNum;
    }

    public void setSeatNum(String seatNum) {
        this.seatNum = seatNum;
    }

    /**
     * Returns the stored text, "" when nothing was set.
     */
    public String getImageBase() {
        return imageBase;
    }

    public void setImageBase(String imageBase) {
        this.imageBase = imageBase;
    }
}
