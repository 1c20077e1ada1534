/*
 * Stand-in for the ADF framework's ConfigStore, which is not served: a section's settings are the
 * classpath file <section>.properties that ships with the app.
 */
package com.jalvirex.adf.tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigStore
{
    public static String getConfigValue(String section, String key)
    {
        Properties settings = new Properties();
        InputStream in = ConfigStore.class.getResourceAsStream("/" + section + ".properties");
        if (in == null)
        {
            return null;
        }
        try
        {
            settings.load(in);
            in.close();
        }
        catch (IOException e)
        {
            throw new IllegalStateException("settings " + section + " unreadable", e);
        }
        return settings.getProperty(key);
    }
}
