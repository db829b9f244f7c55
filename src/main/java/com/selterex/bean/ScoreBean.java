/*
 * Holds one score change record: a remark, a date as text and a signed int amount.
 */
package com.selterex.bean;

/**
 * One score record; integralRecord may be negative.
 */
public class ScoreBean {

    private String remark;
    /**
     * Kept as text; any date parsing is left to the reader.
     */
    private String lastJobDate;
    /**
     * Signed int; 0 when never set.
     */
    private int integralRecord;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLastJobDate() {
        return lastJobDate;
    }

    public void setLastJobDate(String lastJobDate) {
        this.lastJobDate = lastJobDate;
    }

    public int getIntegralRecord() {
        return integralRecord;
    }

    public void setIntegralRecord(int integralRecord) {
        this.integralRecord = integralRecord;
    }
}
