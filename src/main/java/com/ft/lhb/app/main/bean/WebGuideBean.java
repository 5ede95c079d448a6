package com.ft.lhb.app.main.bean;

/**
 * Plain holder of four int fields; each defaults to 0 when not set.
 */
public class WebGuideBean {
    public int guideType;
    public int guideOrder;
    public int guideStatus;
    public int guideCount;
}
