/*
 * Stand-in for the phone's media store (authority "media"), which Robolectric lacks. Android asks it to
 * scan the file that a camera intent's file:// EXTRA_OUTPUT names; this one indexes nothing and gives the
 * file's own Uri back, so the camera writes to that file.
 * Tests register it with Robolectric.setupContentProvider(MediaProvider.class, "media").
 */
package provider;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class MediaProvider extends StandInProvider
{
    @Override
    public Bundle call(String method, String arg, Bundle extras)
    {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }
}
