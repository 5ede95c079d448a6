/*
 * Plain holder for one share. SharePaltfromImpl reads the title, description and url for every
 * platform, but reads imageUrl only on the QQ and Qzone path.
 */
package com.ft.lhb.share;

/**
 * 分享参数: what is shared, and to which platform (shareType: 1 微信好友, 2 朋友圈, 3 QQ, 4 QQ空间,
 * 5 let the user pick). push marks the daily share task.
 */
public class ShareParams {

    public static final int WECHAT = 1;
    public static final int WECHAT_MOMENTS = 2;
    public static final int QQ = 3;
    public static final int QZONE = 4;
    public static final int CHOOSE = 5;

    private String title;
    private String description;
    private String url;
    private String imageUrl;
    /**
     * Starts at CHOOSE; ShareDownDialog replaces it with one of 1 to 4 once the user picks.
     */
    private int shareType = CHOOSE;
    /**
     * Defaults to false, which makes the completion report send Type 2.
     */
    private boolean push;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public boolean isPush() {
        return push;
    }

    public void setPush(boolean push) {
        this.push = push;
    }
}
