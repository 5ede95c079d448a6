/*
 * Mutable holder for a year, month and day as plain ints. No range checks are made, so any value,
 * including zero or a negative one, is stored as given.
 */
package com.ft.lhb.app.common.entity;

public class DateHolder {

    private int year;
    private int month;
    private int day;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
