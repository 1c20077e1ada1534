/*
 * Checks the two listeners that report to the page after the plugin call has returned. SMS: with
 * SmsProvider registered for the sms authority, inserting inbox rows must end with the newest body
 * in smsCallback. Video: each result broadcast must turn into one page script chosen by the
 * result_code text. It must also leave the keyguard enabled and no wake lock held.
 */
package com.jalvirex.mobile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalvirex.mobile.account.phonegap.plugins.SMSReceiverPlugin;
import com.jalvirex.mobile.account.phonegap.plugins.VideoPlugin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowPowerManager;

import provider.SmsProvider;

public class SmsAndVideoTest extends PluginHost
{
    @Test
    public void newestInboxMessageReachesThePage() throws Exception
    {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        // After this call the SMS listener is set up, so the inserts below trigger it.
        execute(new SMSReceiverPlugin(), "[]");
        for (String body : new String[] {"您的验证码是 1234", "您的验证码是 \"5678\""})
        {
            ContentValues sms = new ContentValues();
            sms.put("body", body);
            sms.put("date", System.currentTimeMillis());
            activity.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
            // The 2 ms pause gives the second message a later date, so the date-descending query
            // finds it first.
            Thread.sleep(2);
        }
        // Only the last message counts, and its quotes arrive escaped by JSONObject.quote.
        assertEquals("smsCallback(\"您的验证码是 \\\"5678\\\"\")", page());
    }

    private String videoResult(String resultCode) throws Exception
    {
        execute(new VideoPlugin(), "[]");
        // The result arrives as the result_code extra of the VIDEORESULT broadcast.
        activity.sendBroadcast(new Intent("com.jalvirex.action.VIDEORESULT").putExtra("result_code", resultCode));
        String page = page();
        // The screen was woken and unlocked for the result, then locked and left to sleep again.
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        assertTrue(((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(keyguard.newKeyguardLock("test"))).isEnabled());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        return page;
    }

    @Test
    public void witnessResultReachesThePage() throws Exception
    {
        // result=1 gives videoSuccess(), and without it videoFail(); the qqApplay and Reject
        // markers choose their own scripts.
        assertEquals("videoSuccess()", videoResult("video://job_id=88&cust_id=1001&result=1"));
        assertEquals("videoFail()", videoResult("video://job_id=88&cust_id=1001"));
        assertEquals("qqApplay()", videoResult("video://job_id=88&qqApplay"));
        assertEquals("videoReject()", videoResult("video://job_id=88&Reject"));
    }
}
