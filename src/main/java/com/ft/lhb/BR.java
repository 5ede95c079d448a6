/*
 * Declares the binding variable ids of the data-binding layouts: saleDetail (sale row) and
 * stockDetail (stock row); the binding classes and their callers use the same numbers.
 */
package com.ft.lhb;

public class BR {
    public static final int _all = 0;
    public static final int saleDetail = 1;
    public static final int stockDetail = 2;
}
