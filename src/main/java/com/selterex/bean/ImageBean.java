/*
 * Holds a picture's type code and address as text.
 */
package com.selterex.bean;

import java.io.Serializable;

/**
 * A goods picture: type "1" banner, "2" list thumb, "3" cart thumb.
 */
public class ImageBean implements Serializable {

    /**
     * Serializable on the class lets instances travel inside a Bundle or Intent extra; both fields
     * are plain strings, so they serialise along with it.
     */
    private String type;
    private String imageUrl;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
