/*
 * Holds one search entry, a code and a display word, and lets Android pass it between components
 * through a Parcel.
 */
package com.ft.lhb.app.search.base;

import android.os.Parcel;
import android.os.Parcelable;

public class DefaultBean implements Parcelable {

    /**
     * code starts as an empty string and word starts null; the adapters and history matching read
     * only word.
     */
    public String code = "";
    public String word;


    public DefaultBean (){

    }

    /**
     * Reads fields in the same order writeToParcel writes them, code then word; changing one order
     * without the other swaps the two values.
     */
    protected DefaultBean(Parcel in) {
        code = in.readString();
        word = in.readString();
    }

    public static final Creator<DefaultBean> CREATOR = new Creator<DefaultBean>() {
        @Override
        public DefaultBean createFromParcel(Parcel in) {
            return new DefaultBean(in);
        }

        @Override
        public DefaultBean[] newArray(int size) {
            return new DefaultBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(word);
    }
}
