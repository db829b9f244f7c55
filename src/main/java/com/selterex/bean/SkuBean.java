/*
 * Holds a product variant's id and display name, both text and null until set.
 */
package com.selterex.bean;

/**
 * A product variant.
 */
public class SkuBean {

    private String skuId;
    private String skuName;

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getSkuName() {
        return skuName;
    }

    public void setSkuName(String skuName) {
        this.skuName = skuName;
    }
}
