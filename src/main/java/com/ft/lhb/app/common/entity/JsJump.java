/*
 * Serializable pair of an action string and its params string, both stored as given with no
 * parsing or validation.
 */
package com.ft.lhb.app.common.entity;

import java.io.Serializable;

public class JsJump implements Serializable {

    private String action;

    private String params;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
