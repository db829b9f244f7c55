/*
 * Holds one mileage change record: a remark, an update time as text and a signed int amount.
 */
package com.selterex.bean;

/**
 * One mileage record; mileage may be negative.
 */
public class MileageBean {

    private String remark;
    private String updateTime;
    /**
     * Signed int; 0 when never set, so a missing value reads as no change.
     */
    private int mileage;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getMileage() {
        return mileage;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }
}
