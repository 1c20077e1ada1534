/*
 * Content observer that, on any change in the SMS store, reads the newest inbox message and calls
 * the page's smsCallback with its text. It reaches the page through SMSReceiverPlugin's static
 * sWebview, so nothing is sent until that field is set.
 */
package com.jalvirex.mobile.account.sms;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.jalvirex.mobile.account.phonegap.plugins.SMSReceiverPlugin;

import org.json.JSONObject;

/**
 * 短信监听: 短信库变化时把收件箱中最新一条短信的内容交给页面的smsCallback
 */
public class SMSObserver extends ContentObserver
{
    private final Activity activity;

    public SMSObserver(Activity activity, Handler handler)
    {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange)
    {
        super.onChange(selfChange);
        // Only the body column is fetched, and ordering by date descending makes the first row the
        // newest message.
        Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[] {"body"}, null, null, "date desc");
        if (cursor == null)
        {
            return;
        }
        try
        {
            // An empty inbox or an unset web view sends nothing.
            if (cursor.moveToFirst() && SMSReceiverPlugin.sWebview != null)
            {
                // JSONObject.quote escapes quotes and backslashes, so a body such as 您的验证码是 "5678"
                // stays one JavaScript string literal.
                SMSReceiverPlugin.sWebview.sendJavascript("smsCallback(" + JSONObject.quote(cursor.getString(0)) + ")");
            }
        }
        finally
        {
            // Closed in finally so the cursor is released even if the send throws.
            cursor.close();
        }
    }
}
