/*
 * Mutable carrier for one share payload: a title, body text, link, image and QR code address, plus
 * a status code and a shared flag that callers set.
 */
package com.ft.lhb.app.common.entity;

public class EveryShare {

    /**
     * Every new instance starts as "200", and only setStatusCode changes it.
     */
    private String statusCode="200";
    private String title;
    private String content;
    private String url;
    private String imageUrl;
    private String qrCodeUrl;
    /**
     * Stays false until setShared(true) is called, and nothing in this class resets it.
     */
    private boolean shared=false;

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public boolean isShared() {
        return shared;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }
}
