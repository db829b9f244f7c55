// Stand-in for ShareSDK 2.x one-key share (cn.sharesdk.onekeyshare.OnekeyShare): no network and no
// share platforms. show() opens a plain dialog listing what would be shared (title, text, url).
// Written from the app's callers.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

public class OnekeyShare {
    private boolean ssoDisabled;
    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;
    private String comment;
    private String site;
    private String siteUrl;

    /** Authorise through web pages instead of installed client apps. */
    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    /** Shows the share content in a dialog titled "分享". */
    public void show(Context context) {
        StringBuilder message = new StringBuilder();
        append(message, title);
        append(message, text);
        append(message, TextUtils.isEmpty(url) ? titleUrl : url);
        new AlertDialog.Builder(context)
                .setTitle("分享")
                .setMessage(message.toString())
                .setPositiveButton("确定", null)
                .show();
    }

    private static void append(StringBuilder sb, String line) {
        if (!TextUtils.isEmpty(line)) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(line);
        }
    }
}
