/*
 * Base for all plugin tests, playing Cordova's part. Before each test it builds a Robolectric
 * Activity and a CordovaWebView on it, so execute can wire a plugin to both and call it with a
 * callback id of cb. page pumps the main looper and returns the last script the web view ran. That
 * script is what the assertions compare, and success builds the matching text for a successful
 * callback. waitFor serves work that finishes on a background thread and posts back to the main
 * thread.
 */
package com.jalvirex.mobile.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AccountServer;

/**
 * Does Cordova's part for the tests: a real Activity and page, and plugin calls as the page makes them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginHost
{
    /**
     * A new temporary folder per test, deleted afterwards, holds the server's files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected Activity activity;
    protected CordovaWebView webView;
    /** The loopback server stand-in, for the tests that start it. */
    protected AccountServer server;

    @Before
    public void openPage()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every plugin call and callback in a test goes through this one web view, so page() sees
        // them all in order.
        webView = new CordovaWebView(activity);
    }

    protected void startServer(String dir) throws Exception
    {
        // Port 0 lets the server take a free port; tests read it back with getPort.
        server = new AccountServer(0, folder.newFolder(dir));
    }

    @After
    public void stopServer()
    {
        // Only the tests that called startServer have a server to stop.
        if (server != null)
        {
            server.stop();
        }
    }

    protected boolean execute(CordovaPlugin plugin, String args) throws JSONException
    {
        return execute(plugin, "", args);
    }

    protected boolean execute(CordovaPlugin plugin, String action, String args) throws JSONException
    {
        // The lambda serves as the plugin's cordova, so cordova.getActivity() returns the test
        // activity.
        plugin.cordova = () -> activity;
        plugin.webView = webView;
        // The callback id cb is what success() and the tests' expected error scripts contain.
        return plugin.execute(action, new JSONArray(args), new CallbackContext("cb", webView));
    }

    /** The last script that the page received, once the main thread has run what was posted to it. */
    protected String page()
    {
        // Callbacks may be posted to the main looper; idling runs them first so the last script is
        // current.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    protected static String success(String json)
    {
        return "cordova.callbackSuccess(\"cb\"," + json + ")";
    }

    /** Runs the main thread until the condition holds, for work that a background thread hands to it. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception
    {
        // It gives up after 20 seconds, checking every 20 ms, and pumps the looper between checks.
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(20))
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
