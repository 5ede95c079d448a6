/*
 * Plain data holder for the stock-list version response: six fields, each with a getter and
 * setter, and no logic of its own. Choosing between the incremental JSON update and the full XML
 * update is left to the code that reads these values.
 */
package com.ft.lhb.app.bean;

/**
 * 股票列表版本(SysStockVersion/GetJsonInfo)的返回：bool为1时可用jsonUrl从oldCode增量更新到newCode，
 * 否则用xmlUrl整表更新到xmlCode
 */
public class StockVersionBean {

    /**
     * An int flag, not a boolean: only the value 1 selects the incremental path.
     */
    private int bool;
    private int oldCode;
    private int newCode;
    private int xmlCode;
    private String jsonUrl;
    private String xmlUrl;

    public int getBool() {
        return bool;
    }

    public void setBool(int bool) {
        this.bool = bool;
    }

    public int getOldCode() {
        return oldCode;
    }

    public void setOldCode(int oldCode) {
        this.oldCode = oldCode;
    }

    public int getNewCode() {
        return newCode;
    }

    public void setNewCode(int newCode) {
        this.newCode = newCode;
    }

    public int getXmlCode() {
        return xmlCode;
    }

    public void setXmlCode(int xmlCode) {
        this.xmlCode = xmlCode;
    }

    public String getJsonUrl() {
        return jsonUrl;
    }

    public void setJsonUrl(String jsonUrl) {
        this.jsonUrl = jsonUrl;
    }

    public String getXmlUrl() {
        return xmlUrl;
    }

    public void setXmlUrl(String xmlUrl) {
        this.xmlUrl = xmlUrl;
    }
}
