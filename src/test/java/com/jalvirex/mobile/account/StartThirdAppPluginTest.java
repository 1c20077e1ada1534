package com.jalvirex.mobile.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.jalvirex.mobile.account.phonegap.plugins.StartThirdAppPlugin;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartThirdAppPluginTest extends PluginHost
{
    @Before
    public void startSite() throws Exception
    {
        startServer("site");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private void start(String url) throws Exception
    {
        assertTrue(execute(new StartThirdAppPlugin(), "[{\"package\":\"com.example.trade\",\"activity\":\"com.example.trade.Main\",\"url\":\"" + url + "\"}]"));
    }

    @Test
    public void installedAppIsStarted() throws Exception
    {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.trade";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        start("http://127.0.0.1:" + server.getPort() + "/trade.apk");
        assertEquals("com.example.trade.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingAppIsDownloadedThenInstalled() throws Exception
    {
        byte[] apk = new byte[10000];
        new java.util.Random(7).nextBytes(apk);
        Files.write(new File(folder.getRoot(), "site/trade.apk").toPath(), apk);
        start("http://127.0.0.1:" + server.getPort() + "/trade.apk");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent install = shadowOf(activity).getNextStartedActivity();
        File downloaded = new File(Environment.getExternalStorageDirectory(), "download/trade.apk");
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file://" + downloaded, install.getData().toString());
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Again, with that file there: the site sends the whole app, which replaces the file.
        start("http://127.0.0.1:" + server.getPort() + "/trade.apk");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void unreachableSiteOrNoStorageShowsAToast() throws Exception
    {
        int port = server.getPort();
        server.stop();
        for (String storage : new String[] {Environment.MEDIA_MOUNTED, Environment.MEDIA_REMOVED})
        {
            ShadowEnvironment.setExternalStorageState(storage);
            ShadowToast.reset();
            start("http://127.0.0.1:" + port + "/trade.apk");
            final Dialog dialog = ShadowDialog.getLatestDialog();
            waitFor(() -> !dialog.isShowing());
            assertEquals("请求超时,程序下载失败", ShadowToast.getTextOfLatestToast());
        }
    }
}
