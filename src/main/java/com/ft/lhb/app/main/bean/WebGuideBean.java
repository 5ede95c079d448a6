package com.ft.lhb.app.main.bean;

/**
 * Plain holder of int fields; each defaults to 0 when not set.
 */
public class WebGuideBean {
    public int guideType;
    public int guideOrder;
    public int guideStatus;
    public int guideCount;
    // the highlighted area on the page (x, y, width, height) the bridge reads from newUserGuide
    public int x;
    public int y;
    public int width;
    public int height;
}
