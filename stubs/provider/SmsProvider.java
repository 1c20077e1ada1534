/*
 * Stand-in for the phone's SMS store (authority "sms"), which Robolectric lacks: one table of messages.
 * content://sms/inbox holds the received ones (type 1); an insert there tells the observers of content://sms/.
 * Tests register it with Robolectric.setupContentProvider(SmsProvider.class, "sms").
 */
package provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class SmsProvider extends StandInProvider
{
    private SQLiteDatabase db;

    @Override
    public boolean onCreate()
    {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, type INTEGER, address TEXT, body TEXT, date INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        if ("inbox".equals(uri.getLastPathSegment()))
        {
            selection = selection == null ? "type = 1" : "type = 1 AND (" + selection + ")";
        }
        return db.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        ContentValues row = new ContentValues(values);
        if ("inbox".equals(uri.getLastPathSegment()))
        {
            row.put("type", 1);
        }
        Uri inserted = ContentUris.withAppendedId(uri, db.insert("sms", null, row));
        getContext().getContentResolver().notifyChange(inserted, null);
        return inserted;
    }
}
