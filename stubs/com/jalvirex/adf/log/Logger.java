/*
 * Stand-in for the ADF framework's Logger, which is not served: writes to the Android log.
 */
package com.jalvirex.adf.log;

import android.util.Log;

public class Logger
{
    public static void info(Class<?> source, String message)
    {
        Log.i(source.getSimpleName(), message);
    }

    public static void info(Class<?> source, String message, Throwable error)
    {
        Log.i(source.getSimpleName(), message, error);
    }
}
