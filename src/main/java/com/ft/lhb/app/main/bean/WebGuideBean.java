package com.ft.lhb.app.main.bean;

/**
 * Plain holder of four int fields; each defaults to 0 when not set. newUserGuide fills them with
 * the page's box: position and size.
 */
public class WebGuideBean {
    public int x;
    public int y;
    public int width;
    public int height;
}
