package com.selterex.bean;

/**
 * Whether a train is split in A/B halves: model "0" = no.
 */
public class WhetherAbBean {

    private String model;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
