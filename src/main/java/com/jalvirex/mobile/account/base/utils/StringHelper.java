/*
 * Null-tolerant emptiness test; a string of only spaces counts as not empty.
 */
package com.jalvirex.mobile.account.base.utils;

public class StringHelper
{
    /**
     * True for null and for the empty string.
     */
    public static boolean isEmpty(String str)
    {
        return str == null || str.length() == 0;
    }
}
