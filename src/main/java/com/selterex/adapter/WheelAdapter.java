package com.selterex.adapter;

/**
 *滚轮条目需要实现的Adapter接口
 * */
public interface WheelAdapter {
    /**
     * Number of entries the wheel can scroll through.
     */
    int getItemsCount();
    String getItem(int index);
    /**
     * Longest item length, which the wheel can use to size itself.
     */
    int getMaximumLength();
}
