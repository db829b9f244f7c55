/*
 * Holds a version check answer: two int flags plus an update log and a download address as text.
 */
package com.selterex.bean;

/**
 * Version check answer: isUpdate 0 = an update is offered, enforcement 1 = forced.
 */
public class UpdateBean {

    /**
     * Since 0 means an update is offered, a bean whose field was never set also reads as offering
     * one.
     */
    private int isUpdate;
    /**
     * Only 1 means forced; 0, the default, and any other value do not.
     */
    private int enforcement;
    private String updateLog;
    /**
     * Text as received; nothing here checks it is a usable address.
     */
    private String apkUrl;

    public int getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }

    public int getEnforcement() {
        return enforcement;
    }

    public void setEnforcement(int enforcement) {
        this.enforcement = enforcement;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }
}
