/*
 * Helpers that act on PreferenceActivity screens, their dialogs and the mode store under
 * Robolectric. Rows are found by preference key through the list adapter. The dialog in use is
 * always the latest AlertDialog Robolectric has seen, and idle runs what the main looper has
 * queued so posted UI work finishes before a test reads the result. Each store helper opens its
 * own PowerSavingDataBaseAdapter and closes it before returning.
 */
package com.android.powersaving;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests do on the screens as a user would. */
class Screens {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void confirm() {
        // Pressing the button can post work to the looper, so idle follows.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static int position(PreferenceActivity activity, String key) {
        ListAdapter adapter = activity.getListView().getAdapter();
        // A linear scan by key that gives -1 when absent. Rows with a null key never match, since
        // the searched key is the receiver of equals.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                return i;
            }
        }
        return -1;
    }

    static void click(PreferenceActivity activity, String key) {
        ListView list = activity.getListView();
        int i = position(activity, key);
        // A fresh row view is built for the click, so the row need not be on screen.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** Long-presses a row; returns the titles of the context menu, or null where none shows. */
    static List<String> longPress(PreferenceActivity activity, String key) {
        ListView list = activity.getListView();
        AlertDialog before = dialog();
        // Scrolls the row into view and lets layout run, because getChildAt counts from the first
        // visible row.
        list.setSelection(position(activity, key));
        idle();
        list.getChildAt(position(activity, key) - list.getFirstVisiblePosition()).performLongClick();
        // Robolectric keeps the last dialog, so an unchanged latest dialog means the press opened
        // no menu.
        if (dialog() == before) {
            return null;
        }
        List<String> titles = new ArrayList<String>();
        ListAdapter items = dialog().getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(((MenuItem) items.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /** Stores a mode as the editor does; returns its row id. */
    static int insert(Context context, PowerSavingMode mode) {
        PowerSavingDataBaseAdapter adapter = new PowerSavingDataBaseAdapter(context);
        adapter.openDataBase();
        int id = (int) adapter.insertmode(mode);
        adapter.closeDataBase();
        return id;
    }

    /** The stored modes, one "id name" each. */
    static List<String> modes(Context context) {
        PowerSavingDataBaseAdapter adapter = new PowerSavingDataBaseAdapter(context);
        adapter.openDataBase();
        List<String> modes = new ArrayList<String>();
        Cursor cursor = adapter.fetchAllModes();
        while (cursor.moveToNext()) {
            // Column 0 is the row id and column 1 the name, for example "4 Night".
            modes.add(cursor.getInt(0) + " " + cursor.getString(1));
        }
        cursor.close();
        adapter.closeDataBase();
        return modes;
    }

    /** One column of a stored mode. */
    static int column(Context context, int id, String column) {
        PowerSavingDataBaseAdapter adapter = new PowerSavingDataBaseAdapter(context);
        adapter.openDataBase();
        Cursor cursor = adapter.fetchMode(id);
        // Read without moving the cursor, so this relies on fetchMode returning it already on the
        // row.
        int value = cursor.getInt(cursor.getColumnIndex(column));
        cursor.close();
        adapter.closeDataBase();
        return value;
    }
}
