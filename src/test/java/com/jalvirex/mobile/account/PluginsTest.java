/*
 * Covers the small device plugins one call at a time: calendar, network type, Wi-Fi settings,
 * device id, versions, the photo file check and the camera size choice. Each test calls execute
 * and reads the page script through PluginHost. Errors come back as cordova.callbackError with the
 * index of the bad parameter.
 */
package com.jalvirex.mobile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.jalvirex.mobile.account.phonegap.plugins.CalendarPlugin;
import com.jalvirex.mobile.account.phonegap.plugins.ConnectTypePlugin;
import com.jalvirex.mobile.account.phonegap.plugins.DeviceUUIDPlugin;
import com.jalvirex.mobile.account.phonegap.plugins.FileIsExistsWithPwdPlugin;
import com.jalvirex.mobile.account.phonegap.plugins.GetReleaseVersionPlugin;
import com.jalvirex.mobile.account.phonegap.plugins.GetVersionPlugin;
import com.jalvirex.mobile.account.phonegap.plugins.SetConnectType;
import com.jalvirex.mobile.account.tools.CamerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class PluginsTest extends PluginHost
{
    @Test
    public void calendarSendsThePickedDateToThePage() throws Exception
    {
        // The page sends month 05, and DatePicker months count from 0, so the picker shows 4.
        assertTrue(execute(new CalendarPlugin(), "[{\"selector\":\"#birth\",\"year\":\"2024\",\"month\":\"05\",\"day\":\"09\"}]"));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, dialog.getDatePicker().getMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The callback gets the page's request with date added as yyyy-MM-dd, passed as one quoted
        // JSON string.
        JSONObject request = new JSONObject("{\"selector\":\"#birth\",\"year\":\"2024\",\"month\":\"05\",\"day\":\"09\",\"date\":\"2024-05-09\"}");
        assertEquals("calendarCallback(" + JSONObject.quote(request.toString()) + ")", page());
    }

    @Test
    public void calendarStartsAtTodayWithoutADateAndNeedsASelector() throws Exception
    {
        // Empty year, month and day make the picker open at today.
        execute(new CalendarPlugin(), "[{\"selector\":\"#birth\",\"year\":\"\",\"month\":\"\",\"day\":\"\"}]");
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), dialog.getDatePicker().getYear());

        // An empty selector is refused as parameter 0.
        assertFalse(execute(new CalendarPlugin(), "[{\"selector\":\"\",\"year\":\"\",\"month\":\"\",\"day\":\"\"}]"));
        assertEquals("cordova.callbackError(\"cb\",\"参数[0]:类型不能为空\")", page());
    }

    @Test
    public void wifiIsReportedAndOtherNetworksAreNot() throws Exception
    {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Wi-Fi active the plugin succeeds with connectType 1.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(execute(new ConnectTypePlugin(), "[]"));
        assertEquals(success("{\"connectType\":1}"), page());

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // With a mobile network active, execute returns false.
        assertFalse(execute(new ConnectTypePlugin(), "[]"));
    }

    @Test
    public void wifiSettingsOpen() throws Exception
    {
        assertTrue(execute(new SetConnectType(), "[]"));
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void deviceIdStaysTheSame() throws Exception
    {
        execute(new DeviceUUIDPlugin(), "[]");
        String first = page();
        execute(new DeviceUUIDPlugin(), "[]");
        // The id is 16 lowercase hex digits and is the same on the second call.
        assertTrue(first, first.matches("cordova.callbackSuccess\\(\"cb\",\\{\"UUID\":\"[0-9a-f]{16}\"}\\)"));
        assertEquals(first, page());
    }

    @Test
    public void versionsComeFromTheManifestAndTheSystem() throws Exception
    {
        execute(new GetVersionPlugin(), "[]");
        // version and versionName come from the test manifest: 1 and 1.0.
        assertEquals(success("{\"version\":1,\"versionName\":\"1.0\"}"), page());
        execute(new GetReleaseVersionPlugin(), "[]");
        // releaseVersion is the Android release string that the Robolectric SDK in use reports.
        assertEquals(success("{\"releaseVersion\":\"15\"}"), page());
    }

    @Test
    public void photoIsFoundUnderMobiletrader() throws Exception
    {
        // Photos are looked up as userId_mediaid.jpg under mobiletrader in external storage, e.g.
        // 1001 and 4 give 1001_4.jpg.
        File photo = new File(Environment.getExternalStorageDirectory(), "mobiletrader/1001_4.jpg");
        photo.getParentFile().mkdirs();
        photo.createNewFile();
        execute(new FileIsExistsWithPwdPlugin(), "[{\"userId\":\"1001\",\"mediaid\":\"4\"}]");
        // On a hit the plugin echoes mediaid; on a miss it answers with "".
        assertEquals(success("{\"mediaId\":\"4\"}"), page());
        execute(new FileIsExistsWithPwdPlugin(), "[{\"userId\":\"1001\",\"mediaid\":\"5\"}]");
        assertEquals(success("{\"mediaId\":\"\"}"), page());

        // An empty userId is parameter 0, and a missing mediaid is parameter 1.
        assertFalse(execute(new FileIsExistsWithPwdPlugin(), "[{\"userId\":\"\",\"mediaid\":\"4\"}]"));
        assertEquals("cordova.callbackError(\"cb\",\"参数[0]:用户ID不能为空\")", page());
        assertFalse(execute(new FileIsExistsWithPwdPlugin(), "[{\"userId\":\"1001\"}]"));
        assertEquals("cordova.callbackError(\"cb\",\"参数[1]:媒体类型不能为空\")", page());
    }

    @Test
    public void cameraSizeIsTheFirstLargerAtFourToThreeElseTheLargest()
    {
        Camera camera = Camera.open();
        List<Camera.Size> sizes = new ArrayList<Camera.Size>();
        sizes.add(camera.new Size(1920, 1080));
        sizes.add(camera.new Size(1280, 960));
        sizes.add(camera.new Size(640, 480));
        sizes.add(camera.new Size(1024, 768));
        // For a target of 800x600, the 4:3 sizes at least 800 wide are 1280x960 and 1024x768, and
        // 1024 is expected even though 1280 comes first in the list.
        assertEquals(1024, CamerUtil.getInstance().getPreviewSize(sizes, 800, 600).width);
        // No size is 2000 wide, so the largest, 1920x1080, is expected even though it is not 4:3.
        assertEquals(1920, CamerUtil.getInstance().getPictureSize(sizes, 2000, 1500).width);
    }
}
