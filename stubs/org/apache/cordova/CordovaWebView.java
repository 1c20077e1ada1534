/*
 * Stand-in for Cordova 2.x's CordovaWebView, which no registry serves in that form: a WebView that runs
 * the scripts that plugins send in its page.
 */
package org.apache.cordova;

import android.content.Context;
import android.webkit.WebView;

public class CordovaWebView extends WebView
{
    public CordovaWebView(Context context)
    {
        super(context);
    }

    public void sendJavascript(String statement)
    {
        evaluateJavascript(statement, null);
    }
}
