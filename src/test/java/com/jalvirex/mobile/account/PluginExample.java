/*
 * Runs one plugin call from the command line through PluginHost and prints both the plugin's
 * return value and the script the page received. The plugin, action and args come from system
 * properties, with defaults that call GetReleaseVersionPlugin with an empty argument list.
 */
package com.jalvirex.mobile.account;

import org.apache.cordova.api.CordovaPlugin;
import org.junit.Test;

/**
 * The start: does Cordova's part for one call of the page and prints what the page received.
 * mvn -q test -Dtest=PluginExample -Dsurefire.failIfNoSpecifiedTests=false -Dplugin=GetReleaseVersionPlugin -Daction=get -Dargs='[]'
 * A plugin without a package is taken from phonegap.plugins. Not part of the default test run.
 */
public class PluginExample extends PluginHost
{
    @Test
    public void run() throws Exception
    {
        String name = System.getProperty("plugin", "GetReleaseVersionPlugin");
        if (!name.contains("."))
        {
            // A bare class name is taken from the plugins package, e.g. GetReleaseVersionPlugin
            // becomes com.jalvirex.mobile.account.phonegap.plugins.GetReleaseVersionPlugin.
            name = "com.jalvirex.mobile.account.phonegap.plugins." + name;
        }
        // newInstance needs a public no-argument constructor, so only such plugins can be run this
        // way.
        CordovaPlugin plugin = (CordovaPlugin) Class.forName(name).newInstance();
        // args must be a JSON array, since execute parses it with JSONArray.
        boolean result = execute(plugin, System.getProperty("action", ""), System.getProperty("args", "[]"));
        System.out.println(name + " execute returned " + result);
        System.out.println("page received: " + page());
    }
}
