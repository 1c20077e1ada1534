/*
 * Runs the photo flow end to end under Robolectric. CarmeraPlugin's intent opens CameraActivity,
 * and the test plays the camera or gallery by answering the activity-for-result that the screen
 * starts. The OK button uploads to the loopback AccountServer, which keeps files in a temporary
 * folder named server. The page learns the outcome through an imgState script, or the screen shows
 * an alert on failure. The last test checks that CameraListenerController opens the same screen
 * from a tagged view.
 */
package com.jalvirex.mobile.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.jalvirex.adf.activitys.BasicActivity;
import com.jalvirex.adf.core.Parameter;
import com.jalvirex.mobile.account.activitys.assist.CameraActivity;
import com.jalvirex.mobile.account.phonegap.plugins.CarmeraPlugin;
import com.jalvirex.mobile.account.video.listeners.CameraListenerController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Comparator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import provider.MediaProvider;

public class CameraTest extends PluginHost
{
    @Before
    public void startServerAndMediaStore() throws Exception
    {
        // The server directory is created inside the per-test temporary folder, so every test
        // starts with an empty store.
        startServer("server");
        // Registers MediaProvider as the content provider for the media authority that the photo
        // screen queries.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** The page asks for a photo; the plugin opens the photo screen, which asks the camera or the gallery. */
    private CameraActivity open(int cameraType, String url) throws Exception
    {
        // media_id 4 and userid 1001 decide the saved name, 1001_4.jpg, which several assertions
        // below rely on.
        execute(new CarmeraPlugin(), "[{\"CAMERA_TYPE\":" + cameraType + ",\"PHOTO_TYPE\":\"身份证正面\",\"uuid\":\"u1\","
                + "\"userid\":\"1001\",\"rodam\":\"r1\",\"md5\":\"m1\",\"media_id\":\"4\",\"url\":\"" + url + "\","
                + "\"img_type\":\"front\",\"jsessionid\":\"s1\",\"clientinfo\":\"c1\"}]");
        // The plugin only starts an activity; building CameraActivity from that started intent
        // carries every extra across, just as a real launch would.
        return Robolectric.buildActivity(CameraActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /** The camera writes a JPEG where the screen asked and answers RESULT_OK. */
    private CameraActivity photographed(String url) throws Exception
    {
        // In these tests 0x80C000 leads the screen to ask for IMAGE_CAPTURE, and 0x80C001 leads it
        // to ask for GET_CONTENT.
        CameraActivity camera = open(0x80C000, url);
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.intent.getAction());
        // A camera app writes the file at EXTRA_OUTPUT itself, so the test writes a real JPEG
        // there before reporting success.
        writeJpeg(new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        return camera;
    }

    private static void writeJpeg(File file) throws Exception
    {
        FileOutputStream out = new FileOutputStream(file);
        // An 80x60 bitmap at quality 90 keeps the file small but still a valid JPEG for the screen
        // to decode.
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    @Test
    public void photoIsUploadedAndThePageTold() throws Exception
    {
        // On first use none of the save path's folders exist, the external storage's own included.
        File saveRoot = new File(((Uri) shadowOf(open(0x80C000, "")).getNextStartedActivityForResult().intent
                .getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).getParentFile().getParentFile();
        // Reverse order deletes children before their parents, since File.delete fails on a
        // directory that still has entries.
        Files.walk(saveRoot.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        final CameraActivity camera = photographed("http://127.0.0.1:" + server.getPort() + "/upload");
        // The back button shows the PHOTO_TYPE passed by the page.
        assertEquals("身份证正面", ((TextView) camera.findViewById(CameraActivity.BACK_BUTTON_ID)).getText());
        camera.findViewById(CameraActivity.OK_BUTTON_ID).performClick();
        // The upload finishes on another thread and the screen closes on the main thread, so the
        // looper must be pumped until then.
        waitFor(() -> camera.isFinishing());

        // The server keeps the upload as userid_mediaid.jpg, e.g. 1001 and 4 give 1001_4.jpg.
        File kept = new File(folder.getRoot(), "server/1001_4.jpg");
        assertArrayEquals(Files.readAllBytes(camera.getFileBody().getFile().toPath()), Files.readAllBytes(kept.toPath()));
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // The script has the form imgState("front","{...}"): a JSON string that itself holds a
        // JSON object.
        assertTrue(script, script.startsWith("imgState(\"front\",\""));
        // The text between the first comma and the closing parenthesis is a quoted string literal;
        // the tokener unquotes it into JSON text, which is then parsed.
        JSONObject answer = new JSONObject((String) new org.json.JSONTokener(script.substring(script.indexOf(',') + 1,
                script.length() - 1)).nextValue());
        assertEquals("1001_4.jpg", answer.getString("img_data"));
        assertEquals(kept.length(), answer.getLong("size"));
        assertEquals("front", answer.getString("img_type"));
        assertEquals(CameraActivity.base64Str, answer.getString("base64"));
        // The reported Base64 must decode to exactly the bytes the server kept.
        assertArrayEquals(Files.readAllBytes(kept.toPath()), android.util.Base64.decode(CameraActivity.base64Str, 0));
    }

    @Test
    public void failedOrUnreachableServerShowsAnAlertAndTheScreenStays() throws Exception
    {
        // The port is read before stopping, because the second round still has to aim at the same
        // address.
        int port = server.getPort();
        // First the server can't keep the file and answers 500 with a JSON error; then it is gone.
        new File(folder.getRoot(), "server").delete();
        // Both rounds must give the same alert and leave the screen open, so the user can retry
        // either way.
        for (boolean serverRuns : new boolean[] {true, false})
        {
            if (!serverRuns)
            {
                server.stop();
            }
            final CameraActivity camera = photographed("http://127.0.0.1:" + port + "/upload");
            camera.findViewById(CameraActivity.OK_BUTTON_ID).performClick();
            // The progress dialog is the latest dialog while the upload runs; once another dialog
            // replaces it, the result is in.
            waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("网络连接超时，请重新上传", shadowOf(alert).getMessage());
            assertFalse(camera.isFinishing());
            // Clears the recorded dialogs so the next round cannot find this round's alert.
            ShadowAlertDialog.reset();
        }
    }

    @Test
    public void pickedPictureIsSavedForTheUpload() throws Exception
    {
        CameraActivity camera = open(0x80C001, "");
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picked = folder.newFile("picked.jpg");
        writeJpeg(picked);
        // The gallery answers with a file URI in the result intent's data.
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        File saved = camera.getFileBody().getFile();
        // PATH is fixed when CameraActivity loads, from the external storage of the sandbox's first test.
        assertTrue(saved.getPath(), saved.getPath().endsWith("/mobiletrader/1001_4.jpg"));
        // Bytes FF D8 open every JPEG; reading as ISO-8859-1 maps each byte to the char of the
        // same value.
        assertTrue("saved as JPEG", new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").startsWith("\u00ff\u00d8"));
        // Picking only saves the file; the screen waits for OK before uploading.
        assertFalse(camera.isFinishing());
    }

    @Test
    public void cancelledPhotoOrTappedTitleClosesTheScreen() throws Exception
    {
        CameraActivity cancelled = open(0x80C000, "");
        // Cancelling the camera closes the screen without asking the user anything.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());

        CameraActivity camera = photographed("");
        camera.findViewById(CameraActivity.BACK_BUTTON_ID).performClick();
        // Leaving by the title button reports RESULT_CANCELED to whoever started the screen.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        assertTrue(camera.isFinishing());
    }

    /**
     * BasicActivity with empty setup hooks, so the test can host a view and register a listener on
     * it.
     */
    public static class Screen extends BasicActivity
    {
        protected void findViews() {}
        protected void setListeners() {}
        protected void initData() {}
        protected void initViews() {}
    }

    @Test
    public void taggedViewOpensThePhotoScreenForResult3()
    {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        View view = new View(screen);
        Parameter tag = new Parameter();
        // The view's tag carries the Parameter values that the listener copies into the intent
        // extras.
        tag.addParameter("CAMERA_TYPE", 0x80C001);
        tag.addParameter("PHOTO_TYPE", "身份证反面");
        view.setTag(tag);
        screen.registerListener(7974913, view, new CameraListenerController());
        view.performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The photo screen is started for a result with request code 3.
        assertEquals(3, started.requestCode);
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(0x80C001, started.intent.getIntExtra("CAMERA_TYPE", 0));
        assertEquals("身份证反面", started.intent.getStringExtra("PHOTO_TYPE"));
    }
}
