/*
 * Holds one on-train goods item as a plain mutable bean: text identifiers, names and prices, three
 * int counters and a list of images. Getters hand back exactly what the setters stored, so the
 * images list is shared with whoever set it. Prices stay as text, so any arithmetic or formatting
 * is left to the code that reads them.
 */
package com.selterex.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A goods item sold on a train. goodsBuyNumer is the local cart count; surplus the stock left.
 */
public class MealGoodsBean implements Serializable {

    /**
     * Several id fields are kept side by side; each is text and none is checked or linked to the
     * others here.
     */
    private String goodsId;
    private String trainGoodsId;
    private String packageId;
    private String catId;
    private String goodsName;
    private String goodsBrief;
    /**
     * Both prices are text, so compare or add them only after parsing; an unset price is null.
     */
    private String shopPrice;
    private String marketPrice;
    private String descLink;
    /**
     * Counters default to 0 when never set, so an item built without data reads as nothing sold
     * and no stock left.
     */
    private int soldNum;
    private int surplus;
    /**
     * Local count only: nothing here keeps it at or below surplus or at or above zero.
     */
    private int goodsBuyNumer;
    /**
     * Null until set; callers iterating it must check for null first.
     */
    private List<ImageBean> images;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getTrainGoodsId() {
        return trainGoodsId;
    }

    public void setTrainGoodsId(String trainGoodsId) {
        this.trainGoodsId = trainGoodsId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsBrief() {
        return goodsBrief;
    }

    public void setGoodsBrief(String goodsBrief) {
        this.goodsBrief = goodsBrief;
    }

    public String getShopPrice() {
        return shopPrice;
    }

    public void setShopPrice(String shopPrice) {
        this.shopPrice = shopPrice;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    public String getDescLink() {
        return descLink;
    }

    public void setDescLink(String descLink) {
        this.descLink = descLink;
    }

    public int getSoldNum() {
        return soldNum;
    }

    public void setSoldNum(int soldNum) {
        this.soldNum = soldNum;
    }

    public int getSurplus() {
        return surplus;
    }

    public void setSurplus(int surplus) {
        this.surplus = surplus;
    }

    public int getGoodsBuyNumer() {
        return goodsBuyNumer;
    }

    /**
     * Stores any int as given, including values above surplus or below zero.
     */
    public void setGoodsBuyNumer(int goodsBuyNumer) {
        this.goodsBuyNumer = goodsBuyNumer;
    }

    public List<ImageBean> getImages() {
        return images;
    }

    public void setImages(List<ImageBean> images) {
        this.images = images;
    }
}
