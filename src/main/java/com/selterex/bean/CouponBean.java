/*
 * Holds one coupon as five text fields with getters and setters and no logic of its own.
 */
package com.selterex.bean;

/**
 * One coupon; amount is text.
 */
public class CouponBean {

    private String name;
    /**
     * Being text, the amount must be parsed before any arithmetic.
     */
    private String amount;
    private String remark;
    /**
     * Both time fields are kept as strings; nothing here parses or compares them, so ordering by
     * date needs a parse elsewhere.
     */
    private String createTimeStr;
    private String endTimeStr;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public void setCreateTimeStr(String createTimeStr) {
        this.createTimeStr = createTimeStr;
    }

    public String getEndTimeStr() {
        return endTimeStr;
    }

    public void setEndTimeStr(String endTimeStr) {
        this.endTimeStr = endTimeStr;
    }
}
