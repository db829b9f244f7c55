package com.selterex.data;

import java.util.Map;

/**
 * EventBus message: an id naming the event and optional data (null when never set).
 */
public class BusEventMsg {

    private int id;
    private Map<String, Object> data;

    public BusEventMsg() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
