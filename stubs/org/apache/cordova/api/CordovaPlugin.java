/*
 * Stand-in for Cordova 2.x's CordovaPlugin, which no registry serves in that form: the host sets
 * cordova and webView, then calls execute for each call of the page.
 */
package org.apache.cordova.api;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public abstract class CordovaPlugin
{
    public CordovaInterface cordova;
    public CordovaWebView webView;

    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
    {
        return false;
    }
}
