/*
 * Stand-in for Cordova 2.x's CallbackContext, which no registry serves in that form: hands a plugin's
 * result to the page's callback through the web view.
 */
package org.apache.cordova.api;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class CallbackContext
{
    private final String callbackId;
    private final CordovaWebView webView;

    public CallbackContext(String callbackId, CordovaWebView webView)
    {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void success()
    {
        send("callbackSuccess", "null");
    }

    public void success(JSONObject message)
    {
        send("callbackSuccess", message.toString());
    }

    public void error(String message)
    {
        send("callbackError", JSONObject.quote(message));
    }

    private void send(String callback, String message)
    {
        webView.sendJavascript("cordova." + callback + "(" + JSONObject.quote(callbackId) + "," + message + ")");
    }
}
