/*
 * Two process-wide ints, zero until some code assigns them.
 */
package com.allmodulelib;

public class Constants {
    public static int membertype;
    public static int rtlevel;
}
