/*
 * Carries one meal order as a plain mutable bean: status codes as ints, times and money amounts as
 * text, train and seat details, and the list of goods lines. No field is derived from another
 * here, so goodsCount and goodsList, or the amounts, stay consistent only if whoever fills the
 * bean sets them so. Readers must turn the text times into longs and the amounts into numbers
 * themselves.
 */
package com.selterex.bean;

import java.util.List;

/**
 * A meal order. Times are epoch ms as text (confirmTime "0" = not completed);
 * payStatus 0 unpaid, 1 paying, 2 paid.
 */
public class MealOrderBean {

    private String orderSn;
    /**
     * The three status ints default to 0 when never set, which for payStatus reads as unpaid.
     */
    private int orderStatus;
    /**
     * Text shown for orderStatus; it is stored separately and is not derived from the int.
     */
    private String orderStatusDescr;
    private int payStatus;
    private int shippingStatus;
    /**
     * Epoch milliseconds as text, e.g. "1500000000000"; parse with Long.parseLong before
     * formatting.
     */
    private String addTime;
    private String payTime;
    /**
     * Test for "0" with "0".equals(confirmTime): an unset field is null, not "0".
     */
    private String confirmTime;
    private String verifyCode;
    /**
     * Money amounts are text, so no rounding or currency rule is applied in this class.
     */
    private String goodsAmount;
    /**
     * A separate count; nothing here recomputes it from goodsList.
     */
    private int goodsCount;
    private String thirdpartCashAmount;
    private String realPayAmount;
    private String disMobile;
    private String trainNum;
    private String carriage;
    private String seatNum;
    private String startTime;
    private String endStation;
    private String invType;
    private String postScript;
    /**
     * Null until set; each element is one goods line of the order.
     */
    private List<MealOrderGoodsBean> goodsList;

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderStatusDescr() {
        return orderStatusDescr;
    }

    public void setOrderStatusDescr(String orderStatusDescr) {
        this.orderStatusDescr = orderStatusDescr;
    }

    /**
     * Compare against 0, 1 and 2 as described in the class comment; other values are stored
     * without a check.
     */
    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public int getShippingStatus() {
        return shippingStatus;
    }

    public void setShippingStatus(int shippingStatus) {
        this.shippingStatus = shippingStatus;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    /**
     * Returns the stored text unchanged, so null, "0" and a real time are three cases to handle.
     */
    public String getConfirmTime() {
        return confirmTime;
    }

    public void setConfirmTime(String confirmTime) {
        this.confirmTime = confirmTime;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getGoodsAmount() {
        return goodsAmount;
    }

    public void setGoodsAmount(String goodsAmount) {
        this.goodsAmount = goodsAmount;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public String getThirdpartCashAmount() {
        return thirdpartCashAmount;
    }

    public void setThirdpartCashAmount(String thirdpartCashAmount) {
        this.thirdpartCashAmount = thirdpartCashAmount;
    }

    public String getRealPayAmount() {
        return realPayAmount;
    }

    public void setRealPayAmount(String realPayAmount) {
        this.realPayAmount = realPayAmount;
    }

    public String getDisMobile() {
        return disMobile;
    }

    public void setDisMobile(String disMobile) {
        this.disMobile = disMobile;
    }

    public String getTrainNum() {
        return trainNum;
    }

    public void setTrainNum(String trainNum) {
        this.trainNum = trainNum;
    }

    public String getCarriage() {
        return carriage;
    }

    public void setCarriage(String carriage) {
        this.carriage = carriage;
    }

    public String getSeatNum() {
        return seatNum;
    }

    public void setSeatNum(String seatNum) {
        this.seatNum = seatNum;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndStation() {
        return endStation;
    }

    public void setEndStation(String endStation) {
        this.endStation = endStation;
    }

    public String getInvType() {
        return invType;
    }

    public void setInvType(String invType) {
        this.invType = invType;
    }

    public String getPostScript() {
        return postScript;
    }

    public void setPostScript(String postScript) {
        this.postScript = postScript;
    }

    public List<MealOrderGoodsBean> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<MealOrderGoodsBean> goodsList) {
        this.goodsList = goodsList;
    }
}
