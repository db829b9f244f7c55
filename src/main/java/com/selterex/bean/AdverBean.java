/*
 * Carries one advert as five text fields with getters and setters; the class itself does not
 * interpret the type or open type codes.
 */
package com.selterex.bean;

/**
 * An advert: type "001" splash, "002" banner, "003" home entry; openType "1" opens aUrl.
 * JSON keys aName/aUrl map to getaName/getaUrl.
 */
public class AdverBean {

    private String type;
    private String aName;
    /**
     * Image address stored as text; nothing in this class loads or checks it.
     */
    private String topImage;
    private String openType;
    private String aUrl;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getaName() {
        return aName;
    }

    public void setaName(String aName) {
        this.aName = aName;
    }

    public String getTopImage() {
        return topImage;
    }

    public void setTopImage(String topImage) {
        this.topImage = topImage;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public String getaUrl() {
        return aUrl;
    }

    public void setaUrl(String aUrl) {
        this.aUrl = aUrl;
    }
}
