/*
 * Keeps the app's own key-value values and maps the three built-in modes between the names they
 * are stored under and their screen labels. Every save and get helper goes through one private
 * preferences file, and each save uses commit, so the write finishes before the call returns.
 * getShowModeName and getDBModeName walk the two arrays by index. A name's place in DB_NAMES must
 * therefore match its label's place in LABELS.
 */
package com.android.powersaving;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

/**
 * The app's own stored values and the names of the built-in modes.
 */
public class PowerSavingUtils {
    /**
     * The setting that PowerSavingMain's checkbox writes and PowerSavingService watches.
     */
    static final Uri mSettingsLowBatteryURL = Settings.System
            .getUriFor("powersaving_auto_low_battery_status");

    /**
     * Entry i here and entry i of LABELS describe the same mode, so both arrays must keep the same
     * length and order.
     */
    private static final String[] DB_NAMES = { "standby", "balance", "sleep" };
    private static final int[] LABELS = { R.string.mode_label_longest_standby,
            R.string.mode_label_balance, R.string.mode_label_sleep };

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("com.android.powersaving_preferences",
                Context.MODE_PRIVATE);
    }

    static void saveIntValue(Context context, String key, int value) {
        // Writes through a fresh editor each time, so a value saved here is read back at once by
        // getIntValueSaved with the same key.
        getPreferences(context).edit().putInt(key, value).commit();
    }

    static int getIntValueSaved(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    static void saveBooleanValue(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    static boolean getBooleanValueSaved(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    /**
     * A built-in mode's stored name becomes its label; any other name comes back as it is.
     */
    static String getShowModeName(Context context, String name) {
        // Example: "balance" matches index 1 and returns the mode_label_balance string. A custom
        // name such as "Night" matches nothing and falls through unchanged.
        for (int i = 0; i < DB_NAMES.length; i++) {
            if (DB_NAMES[i].equals(name)) {
                return context.getString(LABELS[i]);
            }
        }
        return name;
    }

    /**
     * The inverse of getShowModeName: a built-in mode's label becomes its stored name.
     */
    static String getDBModeName(Context context, String name) {
        for (int i = 0; i < DB_NAMES.length; i++) {
            // Each label is looked up again through the context on every call. A null name matches
            // no label and comes back as null.
            if (context.getString(LABELS[i]).equals(name)) {
                return DB_NAMES[i];
            }
        }
        return name;
    }
}
