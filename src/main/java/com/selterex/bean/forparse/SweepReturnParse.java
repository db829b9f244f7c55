/*
 * Serializable result holder that groups a MapData object with trip fields (train numbers, date,
 * time, carriage, seat) and a code and message pair. It only stores what is assigned; nothing is
 * parsed, checked or derived.
 */
package com.selterex.bean.forparse;

import com.selterex.bean.MapData;

import java.io.Serializable;

public class SweepReturnParse implements Serializable {

    private MapData mapData;
    /**
     * flag is an int that defaults to 0 when unset; the class gives its values no meaning.
     */
    private int flag;
    /**
     * The date and the time are kept in two separate Strings, so joining or comparing them is the
     * caller's job.
     */
    private String startDate;
    private String strartTime;
    private String trainNum;
    /**
     * trainNumAB is a second train number string next to trainNum; nothing here keeps the two
     * consistent.
     */
    private String trainNumAB;
    private String carriage;
    private String seatNum;
    /**
     * meCode and meMessage form a pair the class does not enforce: either may be set without the
     * other.
     */
    private String meCode;
    private String meMessage;

    public MapData getMapData() {
        return mapData;
    }

    public void setMapData(MapData mapData) {
        this.mapData = mapData;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getTrainNum() {
        return trainNum;
    }

    public void setTrainNum(String trainNum) {
        this.trainNum = trainNum;
    }

    public String getTrainNumAB() {
        return trainNumAB;
    }

    public void setTrainNumAB(String trainNumAB) {
        this.trainNumAB = trainNumAB;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStrartTime() {
        return strartTime;
    }

    public void setStrartTime(String strartTime) {
        this.strartTime = strartTime;
    }

    public String getCarriage() {
        return carriage;
    }

    public void setCarriage(String carriage) {
        this.carriage = carriage;
    }

    public String getSeatNum() {
        return seatNum;
    }

    public void setSeatNum(String seatNum) {
        this.seatNum = seatNum;
    }

    public String getMeCode() {
        return meCode;
    }

    public void setMeCode(String meCode) {
        this.meCode = meCode;
    }

    public String getMeMessage() {
        return meMessage;
    }

    public void setMeMessage(String meMessage) {
        this.meMessage = meMessage;
    }
}
