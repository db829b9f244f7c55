/*
 * Holds one voucher of the user as eight text fields with plain accessors. The start and end times
 * must be parsed as longs before any date math; nothing here compares them or checks that start
 * comes before end.
 */
package com.selterex.bean;

/**
 * A voucher of the user; startTime/endTime are epoch ms as text.
 */
public class TicketBean {

    private String name;
    private String accountNum;
    private String typeName;
    /**
     * Epoch milliseconds as text, e.g. "1500000000000"; Long.parseLong throws on null or non-digit
     * text.
     */
    private String startTime;
    private String endTime;
    /**
     * All remaining fields are text as received and null until set.
     */
    private String verificationCode;
    private String camillo;
    private String link;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccountNum() {
        return accountNum;
    }

    public void setAccountNum(String accountNum) {
        this.accountNum = accountNum;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Returns the raw text; callers do any expiry check themselves.
     */
    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public String getCamillo() {
        return camillo;
    }

    public void setCamillo(String camillo) {
        this.camillo = camillo;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
