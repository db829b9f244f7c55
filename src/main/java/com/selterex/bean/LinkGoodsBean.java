/*
 * Serializable value holder for one linked goods record, filled and read field by field through
 * getters and setters with no validation. Text fields default to null and the int fields to 0 when
 * never set.
 */
package com.selterex.bean;

import java.io.Serializable;

public class LinkGoodsBean implements Serializable {

    /**
     * Three separate ids live here, pkid, goodsId and linkGoodsId, and the class never checks or
     * ties them together, so each must be set explicitly.
     */
    private String  pkid;
    private String  goodsBrief;
    private String  goodsDesc;
    private String  goodsId;
    private String  linkGoodsId;
    private String  linkGoodsName;
    private int     adminId;
    /**
     * goodsImg, goodsThumb and originalImg are independent image strings; none is derived from
     * another, so each must be filled on its own.
     */
    private String  goodsImg;
    private String  goodsThumb;
    /**
     * isDouble is an int rather than a boolean, and the class attaches no meaning to its values; 0
     * is both the default and a possible set value.
     */
    private int     isDouble;
    private String  originalImg;
    /**
     * Both prices are whole ints with no currency or scale given here, and an unset price reads as
     * 0, the same as a price set to 0.
     */
    private int     promotePrice;
    private int     shopPrice;

    public String getPkid() {
        return pkid;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

    public String getGoodsBrief() {
        return goodsBrief;
    }

    public void setGoodsBrief(String goodsBrief) {
        this.goodsBrief = goodsBrief;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getLinkGoodsId() {
        return linkGoodsId;
    }

    public void setLinkGoodsId(String linkGoodsId) {
        this.linkGoodsId = linkGoodsId;
    }

    public String getLinkGoodsName() {
        return linkGoodsName;
    }

    public void setLinkGoodsName(String linkGoodsName) {
        this.linkGoodsName = linkGoodsName;
    }

    public int getAdminId() {
        return adminId;
    }

    public void setAdminId(int adminId) {
        this.adminId = adminId;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public void setGoodsImg(String goodsImg) {
        this.goodsImg = goodsImg;
    }

    public String getGoodsThumb() {
        return goodsThumb;
    }

    public void setGoodsThumb(String goodsThumb) {
        this.goodsThumb = goodsThumb;
    }

    public int getIsDouble() {
        return isDouble;
    }

    public void setIsDouble(int isDouble) {
        this.isDouble = isDouble;
    }

    public String getOriginalImg() {
        return originalImg;
    }

    public void setOriginalImg(String originalImg) {
        this.originalImg = originalImg;
    }

    public int getPromotePrice() {
        return promotePrice;
    }

    public void setPromotePrice(int promotePrice) {
        this.promotePrice = promotePrice;
    }

    public int getShopPrice() {
        return shopPrice;
    }

    public void setShopPrice(int shopPrice) {
        this.shopPrice = shopPrice;
    }

}
