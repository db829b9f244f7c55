/*
 * Holds one delivery address as eight text fields with plain getters and setters; nothing here
 * checks formats or fills defaults, so every field is null until set.
 */
package com.selterex.bean;

/**
 * A delivery address; every value is text, defaultFlag "0"/"1".
 */
public class AddressBean {

    /**
     * Text like every other field, so comparisons on it are string comparisons.
     */
    private String addressId;
    private String consignee;
    private String phoneNo;
    private String province;
    private String city;
    private String county;
    /**
     * Kept apart from province, city and county; nothing in this class joins the parts into one
     * line.
     */
    private String detailAddress;
    private String defaultFlag;

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getDefaultFlag() {
        return defaultFlag;
    }

    public void setDefaultFlag(String defaultFlag) {
        this.defaultFlag = defaultFlag;
    }
}
