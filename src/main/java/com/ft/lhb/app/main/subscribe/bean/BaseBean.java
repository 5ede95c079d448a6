/*
 * Carries one integer type code that can be changed after construction; subclasses add row data.
 */
package com.ft.lhb.app.main.subscribe.bean;

public class BaseBean {

    private int type;

    public BaseBean(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
