package com.ft.lhb.app.main.subscribe.bean;

import com.ft.lhb.utils.CalculateUtils;

import java.util.List;

/**
 * Group row holding child rows; the no-argument constructor gives type 1 and new groups start
 * visible.
 */
public class ParentBean extends BaseBean {

    private String title;
    private int serverType;
    private String date;
    private List<BaseBean> children;
    private String description;
    private boolean visible = true;
    private String subtitle;

    public ParentBean() {
        this(1);
    }

    public ParentBean(int type) {
        super(type);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChildren(List<BaseBean> children) {
        this.children = children;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getTitle() {
        return title;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }
    
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<BaseBean> getChildren() {
        return children;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Equality compares only the toString text, so title, server type, date and visibility count while
     * type, children, description and subtitle are ignored. hashCode hashes the same text.
     */
    @Override
    public boolean equals(Object obj) {
        boolean eq = false;
        if (obj != null && obj instanceof ParentBean){
            ParentBean bean = (ParentBean)obj;
            eq = CalculateUtils.equalsSafe(toString(), bean.toString());
        }
        return eq;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    public int getServerType() {
        return serverType;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getDate() {
        return date;
    }

    @Override
    public String toString() {
        // Fields are joined with a separator, so title "A1" with server type 0 and title "A" with
        // server type 10 give different text.
        return getTitle() + "|" + getServerType() + "|" + getDate() + "|" + isVisible();
    }
}
