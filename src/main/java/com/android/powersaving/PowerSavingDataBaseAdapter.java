/*
 * Stores power saving modes as rows of a "modes" table in the SQLite database "powersavingmodes"
 * and maps them to and from PowerSavingMode objects. openDataBase must run first. It builds the
 * helper, which creates the table on first use, and keeps the one writable handle that every
 * insert, update, query and delete goes through. Inserts and updates copy each getter of a mode
 * into the matching column. Reads return raw Cursors, which the caller must close and turn back
 * into modes. closeDataBase releases that handle through the helper.
 */
package com.android.powersaving;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PowerSavingDataBaseAdapter {
    private Context mContext = null;
    private SQLiteDatabase mSQLiteDatabase = null;
    /**
     * Created anew on each openDataBase call; closeDataBase closes whichever helper the last open
     * created.
     */
    private DataBaseManagementHelper mDatabaseHelper = null;

    public PowerSavingDataBaseAdapter(Context context) {
        this.mContext = context;
    }

    public void openDataBase() throws SQLException {
        logd("");
        mDatabaseHelper = new DataBaseManagementHelper(mContext);
        // May create or upgrade the file through the helper's onCreate or onUpgrade; this handle
        // is reused until closeDataBase.
        mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
    }

    public void closeDataBase() throws SQLException {
        logd("");
        // Throws NullPointerException if openDataBase was never called, since the helper is still
        // null.
        mDatabaseHelper.close();
    }

    /**
     * Writes every column but _id, which SQLite assigns. Returns the new row id or -1 on failure;
     * mode.getId() stays unchanged.
     */
    public long insertmode(PowerSavingMode mode) {
        String mode_name = mode.getModeName();
        int brightness = mode.getBrightness();
        int timeout = mode.getTimeout();
        boolean bAirplane = mode.isAirplane();
        boolean bWifi = mode.isWifi();
        boolean bData = mode.isData();
        boolean bSound = mode.isSound();
        boolean bVibrate = mode.isVibrate();
        boolean bBluetooth = mode.isBluetooth();
        boolean bGpsLocation = mode.isGpsLocation();
        boolean bSync = mode.isSync();
        boolean bHapticFeedback = mode.isHapticFeedback();
        boolean bDtmftone = mode.isDtmftone();
        boolean bNfc = mode.isNfc();

        // Boolean values end up in SQLite as 1 or 0; every key here must match a column name in
        // the CREATE TABLE statement in onCreate.
        ContentValues initialValues = new ContentValues();
        initialValues.put("mode_name", mode_name);
        initialValues.put("brightness", brightness);
        initialValues.put("timeout", timeout);
        initialValues.put("airplane", bAirplane);
        initialValues.put("wifi", bWifi);
        initialValues.put("data", bData);
        initialValues.put("sound", bSound);
        initialValues.put("vibrate", bVibrate);
        initialValues.put("bluetooth", bBluetooth);
        initialValues.put("gps_location", bGpsLocation);
        initialValues.put("sync", bSync);
        initialValues.put("HapticFeedback", bHapticFeedback);
        initialValues.put("dtmftone", bDtmftone);
        initialValues.put("nfc", bNfc);

        // "_id" is the null-column hack, which only matters for empty values; fourteen keys are
        // always put above, so it is not used.
        return mSQLiteDatabase.insert("modes", "_id", initialValues);
    }

    public boolean updateMode(PowerSavingMode mode) {
        // The row to change is picked by this id; a mode still at its default id of -1 matches no
        // row, so the call returns false.
        int rowId = mode.getId();
        // Unlike insertmode, the stored name is the result of PowerSavingUtils.getShowModeName
        // rather than mode.getModeName() as is.
        String mode_name = PowerSavingUtils.getShowModeName(mContext, mode.getModeName());
        int brightness = mode.getBrightness();
        int timeout = mode.getTimeout();
        boolean bAirplane = mode.isAirplane();
        boolean bWifi = mode.isWifi();
        boolean bData = mode.isData();
        boolean bSound = mode.isSound();
        boolean bVibrate = mode.isVibrate();
        boolean bBluetooth = mode.isBluetooth();
        boolean bGpsLocation = mode.isGpsLocation();
        boolean bSync = mode.isSync();
        boolean bHapticFeedback = mode.isHapticFeedback();
        boolean bDtmftone = mode.isDtmftone();
        boolean bNfc = mode.isNfc();

        ContentValues initialValues = new ContentValues();
        initialValues.put("mode_name", mode_name);
        initialValues.put("brightness", brightness);
        initialValues.put("timeout", timeout);
        initialValues.put("airplane", bAirplane);
        initialValues.put("wifi", bWifi);
        initialValues.put("data", bData);
        initialValues.put("sound", bSound);
        initialValues.put("vibrate", bVibrate);
        initialValues.put("bluetooth", bBluetooth);
        initialValues.put("gps_location", bGpsLocation);
        initialValues.put("sync", bSync);
        initialValues.put("HapticFeedback", bHapticFeedback);
        initialValues.put("dtmftone", bDtmftone);
        initialValues.put("nfc", bNfc);

        // Returns true when at least one row changed; the id is an int, so the where clause is
        // plain text such as "_id=3".
        return mSQLiteDatabase.update("modes", initialValues, "_id" + "=" + rowId, null) > 0;

    }

    public Cursor fetchMode(int id) throws SQLException {
        logd("");
        // Columns are listed in table order, so column index 0 is _id and index 14 is nfc.
        Cursor mCursor = mSQLiteDatabase.query(false,
                "modes", new String[] {
                "_id", "mode_name",
                "brightness", "timeout",
                "airplane",
                "wifi", "data",
                "sound", "vibrate",
                "bluetooth", "gps_location",
                "sync", "HapticFeedback",
                "dtmftone", "nfc" },
                "_id" + "=" + id, null, null, null, null, null);

        if (mCursor != null) {
            // Positions the cursor on the row if one exists; with no matching id moveToFirst
            // returns false and the cursor is empty, which the caller must check.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetchAllModes() {
        logd("");
        // Null columns select every column; with no orderBy the row order is whatever SQLite
        // returns.
        return mSQLiteDatabase.query("modes", null, null,
                null, null, null, null);
    }

    public boolean deleteMode(int id) {
        // True only if a row with this id existed and was removed.
        return mSQLiteDatabase.delete("modes",
                "_id" + "=" + id, null) > 0;
    }

    public boolean deleteAllModes() {
        // A null where clause deletes every row; returns false when the table was already empty.
        return mSQLiteDatabase.delete("modes", null, null) > 0;
    }

    private static class DataBaseManagementHelper extends SQLiteOpenHelper {

        DataBaseManagementHelper(Context context) {
            // Version 1; raising this number triggers onUpgrade on devices that already have the
            // file.
            super(context, "powersavingmodes", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL("CREATE TABLE modes (_id integer primary key autoincrement,mode_name varchar,"
                    + "brightness integer,timeout integer,airplane boolean,wifi boolean,data boolean,"
                    + "sound boolean,vibrate boolean,bluetooth boolean,gps_location boolean,sync boolean,"
                    + "HapticFeedback boolean,dtmftone boolean,nfc boolean)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading discards all stored modes rather than migrating them, then onCreate builds
            // the empty table again.
            db.execSQL("DROP TABLE IF EXISTS modes");
            onCreate(db);
        }

    }

    // Logs with the name of the calling method as prefix
    private static void logd(Object s) {
        Thread mThread = Thread.currentThread();
        StackTraceElement[] mStackTrace = mThread.getStackTrace();
        // Frame 3 is read as the caller's name, so calling logd through an extra helper method
        // would log that helper's name instead; logd("") from openDataBase logs "[openDataBase] ".
        String mMethodName = mStackTrace[3].getMethodName();
        s = "[" + mMethodName + "] " + s;
        Log.d("PowerSavingDataBaseAdapter", "" + s);
    }
}
