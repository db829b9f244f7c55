/*
 * Holds the logged-in user's profile as ten text fields with plain accessors. Each value is null
 * until set, and no field is derived from or checked against another.
 */
package com.selterex.bean;

/**
 * Logged-in user's profile (Config.user). sex "0" = female, anything else male; country holds the district.
 */
public class UserBean {

    private String userId;
    private String mobile;
    private String headImage;
    private String nickName;
    /**
     * Compare with "0".equals(sex) so a null value falls into the non-"0" case instead of
     * throwing.
     */
    private String sex;
    private String province;
    private String city;
    /**
     * Read this for the district, not a country.
     */
    private String country;
    /**
     * The IM id and password are stored as given and returned unchanged by their getters.
     */
    private String imUserId;
    private String imPassword;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Returns the raw text; any mapping to a label is done by the caller.
     */
    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getImUserId() {
        return imUserId;
    }

    public void setImUserId(String imUserId) {
        this.imUserId = imUserId;
    }

    public String getImPassword() {
        return imPassword;
    }

    public void setImPassword(String imPassword) {
        this.imPassword = imPassword;
    }
}
