package com.ft.lhb.app.main.bean;

/**
 * Plain holder of four int fields; each defaults to 0 when not set. newUserGuide fills them with
 * the page's box: guideType x, guideOrder y, guideStatus width, guideCount height.
 */
public class WebGuideBean {
    public int guideType;
    public int guideOrder;
    public int guideStatus;
    public int guideCount;
}
