/*
 * Replacement for the third-party OpenUDID manager, which no registry serves: a random device id, made
 * once per process and the same on every call.
 */
package com.jalvirex.mobile.account.tools;

import java.math.BigInteger;
import java.security.SecureRandom;

public class OpenUDID_manager
{
    private static String openUDID;

    public static synchronized String getOpenUDID()
    {
        if (openUDID == null)
        {
            openUDID = String.format("%016x", new BigInteger(64, new SecureRandom()));
        }
        return openUDID;
    }
}
