/*
 * Carries one goods line of an order. Four fields are public and also reachable through accessors,
 * so a direct field write and a setter call change the same value.
 */
package com.selterex.bean;

/**
 * One goods line of an order; name, count, price and picture are also read as public fields.
 */
public class MealOrderGoodsBean {

    /**
     * Public fields and their setters share one storage; reads through either always agree.
     */
    public String goodsName;
    /**
     * Integer, not int: it may be null, and unboxing a null here throws NullPointerException.
     */
    public Integer goodsNum;
    public String goodsPrice;
    public String imageUrl;
    /**
     * Reachable only through its getter and setter.
     */
    private String goodsBrief;

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public Integer getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(Integer goodsNum) {
        this.goodsNum = goodsNum;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getGoodsBrief() {
        return goodsBrief;
    }

    public void setGoodsBrief(String goodsBrief) {
        this.goodsBrief = goodsBrief;
    }
}
