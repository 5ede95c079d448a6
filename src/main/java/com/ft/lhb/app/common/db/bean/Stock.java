/*
 * Stock entity holding an id, a name, a short name and an ignore flag, parsed from JSON through
 * fastjson field names and stored in the STOCK table by StockDao. It implements Parcelable so it
 * can be passed in a Bundle or Intent.
 */
package com.ft.lhb.app.common.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.ft.lhb.network.callback.ListKey;

/**
 *
 *股票模型
 *
 */
@ListKey(value = "List")
public class Stock implements Parcelable {

    public static final Creator<Stock> CREATOR = new Creator<Stock>() {
        @Override
        public Stock createFromParcel(Parcel in) {
            return new Stock(in);
        }

        @Override
        public Stock[] newArray(int size) {
            return new Stock[size];
        }
    };

    /**
     * The JSON key StockID maps here; this id is the table's primary key, so it must be non-null
     * to be stored.
     */
    @JSONField(name = "StockID")
    private String id;
    @JSONField(name = "Name")
    private String name;
    //简称
    private String sName;
    /**
     * Stored in the IGNORE column as 1 or 0.
     */
    private boolean ignore;

    public Stock() {
    }

    public Stock(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public Stock(String id, String name, String sName , boolean ignore) {
        this.id = id;
        this.name = name;
        this.sName = sName;
        this.ignore = ignore;
    }

    protected Stock(Parcel in) {
        id = in.readString();
        name = in.readString();
        sName = in.readString();
        // Fields are read in the same order writeToParcel writes them, and the boolean travels as
        // one byte, 1 for true and 0 for false.
        ignore = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(sName);
        dest.writeByte((byte) (ignore ? 1 : 0));
    }
    public String getId() {
        return id;
    }

    public boolean getIgnore(){
        return ignore;
    }

    public String getName() {
        return name;
    }

    public String getSName() {
        return sName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIgnore(boolean ignore){
        this.ignore = ignore;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSName(String sName) {
        this.sName = sName;
    }
}
