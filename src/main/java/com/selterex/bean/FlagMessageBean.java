package com.selterex.bean;

/**
 * Body of a failed request: flag and the message shown to the user.
 */
public class FlagMessageBean {

    private String flag;
    private String message;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
