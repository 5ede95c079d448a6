/*
 * Empty class in the often package; it declares no fields or methods.
 */
package com.ft.lhb.often;

public class Constant {
}
