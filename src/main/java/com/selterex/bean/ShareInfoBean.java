/*
 * Holds the title, link, remark and icon used to fill a share; all four are text and null until
 * set.
 */
package com.selterex.bean;

/**
 * Share content for OnekeyShare.
 */
public class ShareInfoBean {

    private String title;
    private String linkUrl;
    private String remark;
    /**
     * Text as received; it is not loaded or checked here.
     */
    private String icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
