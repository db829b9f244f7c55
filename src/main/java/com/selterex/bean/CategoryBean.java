/*
 * Plain holder for a category's id and display name, both kept as text and null until set.
 */
package com.selterex.bean;

/**
 * A category of the old meal list.
 */
public class CategoryBean {

    private String catId;
    private String catName;

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }
}
