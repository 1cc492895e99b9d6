/*
 * Declares one constant, _all, set to zero.
 */
package com.jalnelor;

public class BR {
  public static final int _all = 0;
}
