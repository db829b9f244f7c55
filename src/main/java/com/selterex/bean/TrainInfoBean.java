/*
 * Plain holder for three Strings, trainStation, trainNumbers and version, with no Serializable
 * marker, unlike Station.
 */
package com.selterex.bean;

public class TrainInfoBean {

    private String trainStation;
    /**
     * trainNumbers is a single String despite the plural; splitting it into separate numbers is
     * left to callers.
     */
    private String trainNumbers;
    private String version;

    public String getTrainStation() {
        return trainStation;
    }

    public void setTrainStation(String trainStation) {
        this.trainStation = trainStation;
    }

    public String getTrainNumbers() {
        return trainNumbers;
    }

    public void setTrainNumbers(String trainNumbers) {
        this.trainNumbers = trainNumbers;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
