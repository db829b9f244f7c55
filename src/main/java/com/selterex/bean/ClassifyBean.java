/*
 * Holds one meal category as four text fields; the type code and image are stored as given without
 * checks.
 */
package com.selterex.bean;

/**
 * A meal category: type "0" = list tab, "1" = the recommend entry; catId is integer text.
 */
public class ClassifyBean {

    /**
     * Stays text even though it holds an integer, so any numeric use needs a parse.
     */
    private String catId;
    private String name;
    private String type;
    private String image;

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
