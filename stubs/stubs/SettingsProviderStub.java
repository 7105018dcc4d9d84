/*
 * Stand-in for the platform's settings provider, which Robolectric's device lacks: a query of
 * Settings.Secure.CONTENT_URI gets, for each name in its selection arguments, the value that
 * Robolectric holds. The start and the tests register it for the "settings" authority.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;

public class SettingsProviderStub extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Uri, projection, selection and sort order are ignored, so any table's query reads
     * Settings.Secure, unlike the platform provider.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {
                Settings.Secure._ID, Settings.Secure.NAME, Settings.Secure.VALUE });
        for (String name : selectionArgs) {
            String value = Settings.Secure.getString(getContext().getContentResolver(), name);
            if (value != null) {
                cursor.addRow(new Object[] { cursor.getCount(), name, value });
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Stores nothing, unlike the platform provider.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
