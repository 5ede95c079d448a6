/*
 * Carries one message from the server list and also serves as the local date header row that
 * MessageFragment builds. Time holds a seconds count as text; getDay and getSTime both format it
 * with the minute-precision pattern and cut out the date or the clock part, and MessageFragment
 * groups rows by getDay and sorts them by Time.
 */
package com.ft.lhb.app.message;

import com.ft.lhb.network.callback.ListKey;
import com.ft.lhb.proguard.NotProguard;
import com.ft.lhb.utils.DateUtils;

import java.text.SimpleDateFormat;

@ListKey(value = "List")
@NotProguard
/**
 * 消息
 */
public class MessageBean {
    private String ID;
    private String Time;
    private String Title;
    private String Content;
    private String URL;
    private int Type;
    private String StockID;
    private String StockName;
    private String day;
    private String GiveLhbID; //赠送ID 用于使用赠送时提交
    /**
     * 是否已领取赠送：0=未使用，1=已使用，2=已过期
     */
    private String IsGet;
    public String getIsGet() {
        return IsGet;
    }
    public void setIsGet(String isGet) {
        IsGet = isGet;
    }
    public String getGiveLhbID() {
        return GiveLhbID;
    }
    public void setGiveLhbID(String giveLhbID) {
        GiveLhbID = giveLhbID;
    }

    /**
     * The adapter treats 2 as a date header and any other value as a message row.
     */
    private int viewType;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public String getContent() {
        return Content;
    }

    /**
     * Seconds times 1000 give milliseconds; the first 10 characters of the yyyy-MM-dd HH:mm result
     * are the yyyy-MM-dd date, used as the grouping key for headers. A Time that is not a number
     * makes Long.valueOf throw.
     */
    public String getDay() {
        return DateUtils.formatWith(Long.valueOf(Time) * 1000, dateFormat).substring(0, 10);
    }

    public String getID() {
        return ID;
    }

    /**
     * Characters from index 11 on are the HH:mm part, after the date and its separating space.
     */
    public String getSTime() {
        String dateTime = DateUtils.formatWith(Long.valueOf(Time) * 1000, dateFormat);
        return dateTime.substring(11, dateTime.length());
    }

    public String getStockID() {
        return StockID;
    }

    public String getStockName() {
        return StockName;
    }

    public String getTime() {
        return Time;
    }

    public String getTitle() {
        return Title;
    }

    public int getType() {
        return Type;
    }

    public String getURL() {
        return URL;
    }

    public int getViewType() {
        return viewType;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setStockID(String stockID) {
        StockID = stockID;
    }

    public void setStockName(String stockName) {
        StockName = stockName;
    }

    public void setTime(String time) {
        Time = time;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setType(int type) {
        Type = type;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

}
