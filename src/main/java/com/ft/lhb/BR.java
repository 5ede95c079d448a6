/*
 * Declares an empty class in the app package, with no members.
 */
package com.ft.lhb;

public class BR {
}
