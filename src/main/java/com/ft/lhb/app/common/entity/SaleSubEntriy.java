/*
 * Mutable pair of a name and an integer count; the count stays zero until setCount is called.
 */
package com.ft.lhb.app.common.entity;

public class SaleSubEntriy {
    private String name;
    private int count;

    public String getName() {
        return name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

}
