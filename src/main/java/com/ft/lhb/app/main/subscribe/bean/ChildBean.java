/*
 * Plain data holder for a row, extending BaseBean. Its fields are text for title, money, name,
 * increase amount and number, plus a three-day flag; each is set and read with no checks, so any
 * text field stays null until it is set.
 */
package com.ft.lhb.app.main.subscribe.bean;

public class ChildBean extends BaseBean {

    private String title;
    private boolean threeDay;
    private String money;
    private String name;
    private String increaseAmount;
    private String num;

    /**
     * The no-argument form fixes the type at 4; use the int constructor for any other row type.
     */
    public ChildBean() {
        this(4);
    }

    public ChildBean(int type){
        super(type);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThreeDay(boolean threeDay) {
        this.threeDay = threeDay;
    }

    public String getTitle() {
        return title;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getMoney() {
        return money;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setIncreaseAmount(String increaseAmount) {
        this.increaseAmount = increaseAmount;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public boolean isThreeDay() {
        return threeDay;
    }

    public String getIncreaseAmount() {
        return increaseAmount;
    }

    public String getNum() {
        return num;
    }
}
