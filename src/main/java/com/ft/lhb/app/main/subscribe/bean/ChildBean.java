package com.ft.lhb.app.main.subscribe.bean;

/**
 * Leaf row; the no-argument constructor gives type 4.
 */
public class ChildBean extends BaseBean {

    private String title;
    private boolean checked;
    private String link;
    private String time;
    private String code;
    private String desc;

    public ChildBean() {
        this(4);
    }

    public ChildBean(int type){
        super(type);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
