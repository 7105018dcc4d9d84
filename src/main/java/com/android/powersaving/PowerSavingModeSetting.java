/*
 * Edits one power saving mode on a preference screen and stores it in the mode database when the
 * save button is pressed. onCreate picks a starting mode from the intent extras: defaults, the
 * live settings from PowerSavingMain, or a stored row fetched by the static id. It copies that
 * mode into the default shared preferences and only then inflates the screen, so the widgets show
 * those values. Change listeners keep brightness, timeout and a name-edited flag in fields, and
 * getSettings gathers the widgets back into a PowerSavingMode. The save handler inserts or updates
 * through PowerSavingDataBaseAdapter, which is opened in onCreate and onResume and closed in
 * onPause.
 */
package com.android.powersaving;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/**
 * Registered in onCreate as a listener on the default shared preferences; the callback only reacts
 * to the name key.
 */
public class PowerSavingModeSetting extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    private Context mContext = null;
    /**
     * Static, so it is one object shared by every instance of the activity.
     */
    static PowerSavingMode curMode = new PowerSavingMode();

    EditTextPreference nameEditTextPreference;
    ListPreference brightnessListPreference;
    ListPreference timeoutListPreference;
    CheckBoxPreference airplaneBoxPreference;
    CheckBoxPreference wifiBoxPreference;
    CheckBoxPreference dataBoxPreference;
    CheckBoxPreference bluetoothBoxPreference;
    CheckBoxPreference gpsLocationBoxPreference;
    CheckBoxPreference syncBoxPreference;
    CheckBoxPreference soundBoxPreference;
    CheckBoxPreference vibrateBoxPreference;
    CheckBoxPreference hapticFeedbackBoxPreference;
    CheckBoxPreference dtmftoneBoxPreference;
    CheckBoxPreference nfcBoxPreference;

    /**
     * Taken from setting_main_layout by bindView, so they are null until setContentView has run.
     */
    Button button_save;
    Button button_cancel;

    /**
     * Open only between onCreate or onResume and onPause; onPause closes it and sets it back to
     * null, so every user checks for null first.
     */
    PowerSavingDataBaseAdapter mDataBaseAdapter = null;

    /**
     * Read from the "action" extra: 0 creates a new mode and 1 edits one; any other value starts
     * from the defaults.
     */
    private int action = 0;
    /**
     * Tracked apart from the list widgets because both list listeners return false; setView and
     * the listeners write these fields, and getSettings reads them.
     */
    private int brightnessValue;
    private int timeoutValue;
    /**
     * Static and shared across instances; it tags every mode built here and chooses the row that
     * onCreate fetches when editing.
     */
    static int id;

    /**
     * Set once the user edits the name, and carried through saved instance state so a recreated
     * screen keeps the typed name instead of the reloaded one.
     */
    private boolean mNameChanged;
    /**
     * Read from the "state" extra; -1 means the mode is seeded from the current device settings
     * rather than from a stored row.
     */
    private int state = 0;
    AudioManager mAudioManager = null;

    /**
     * The action bar home arrow closes the screen the same way cancel does, without saving.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("PowerSavingModeSetting", "onOptionsItemSelecteditem.getItemId()" + item.getItemId());
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Must run after addPreferencesFromResource and setContentView, because it looks up the
     * inflated preferences by key and the buttons by view id.
     */
    private void bindView() {
        logd("");

        nameEditTextPreference = (EditTextPreference) findPreference("name");
        // Single-line input keeps a newline out of the mode name.
        nameEditTextPreference.getEditText().setSingleLine();

        airplaneBoxPreference = (CheckBoxPreference) findPreference("airplane");
        wifiBoxPreference = (CheckBoxPreference) findPreference("wifi");
        dataBoxPreference = (CheckBoxPreference) findPreference("data");
        soundBoxPreference = (CheckBoxPreference) findPreference("sound");
        vibrateBoxPreference = (CheckBoxPreference) findPreference("vibrate");
        bluetoothBoxPreference = (CheckBoxPreference) findPreference("bluetooth");
        gpsLocationBoxPreference = (CheckBoxPreference) findPreference("gps_location");
        syncBoxPreference = (CheckBoxPreference) findPreference("sync");
        hapticFeedbackBoxPreference = (CheckBoxPreference) findPreference("hapticfeedback");
        dtmftoneBoxPreference = (CheckBoxPreference) findPreference("dtmftone");
        nfcBoxPreference = (CheckBoxPreference) findPreference("nfc");

        // On devices without NFC the box is taken off the screen, but the field still holds it;
        // getSettings checks the same feature before reading it.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            getPreferenceScreen().removePreference(nfcBoxPreference);
        }

        button_save = (Button) findViewById(R.id.save);
        button_cancel = (Button) findViewById(R.id.cancel);

        brightnessListPreference = (ListPreference) findPreference("brightness");
        // Both list listeners store the value themselves with setValue and return false, so the
        // framework does not apply the change a second time.
        brightnessListPreference
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object objValue) {
                        brightnessListPreference.setValue(String.valueOf(objValue));
                        int value = Integer.parseInt(brightnessListPreference.getValue());
                        // A negative value is shown as automatic brightness and skips the entry
                        // search.
                        if (value < 0) {
                            brightnessListPreference.setSummary(R.string.mode_brightness_auto);
                        } else {
                            String summary = "";
                            int index = 0;
                            CharSequence[] entries = brightnessListPreference.getEntries();
                            CharSequence[] values = brightnessListPreference.getEntryValues();
                            // Chooses the last entry whose value is positive and not above the
                            // chosen one. With entry values 30, 60 and 120 and a choice of 90, the
                            // index ends at 1 (60). If nothing matches, index stays 0.
                            for (int i = 0; i < values.length; i++) {
                                long val = Long.parseLong(values[i].toString());
                                if (value >= val && val > 0) {
                                    index = i;
                                }
                            }
                            // An empty entry list leaves the summary as an empty string.
                            if (entries.length != 0) {
                                // ListPreference formats its summary, so the percent sign is
                                // written escaped.
                                summary = preference.getContext().getString(
                                        R.string.brightness_settings_summary,
                                        entries[index] + "%%");
                            }
                            preference.setSummary(summary);
                        }
                        // This field, not the widget, is what getSettings saves.
                        brightnessValue = value;
                        return false;
                    }
                });

        timeoutListPreference = (ListPreference) findPreference("timeout");
        timeoutListPreference
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object objValue) {
                        timeoutListPreference.setValue(String.valueOf(objValue));
                        // Parses the raw new value. A non-numeric string would throw
                        // NumberFormatException here.
                        int value = Integer.parseInt((String) objValue);
                        // A negative timeout is shown as "never" and skips the entry search.
                        if (value < 0) {
                            timeoutListPreference.setSummary(R.string.mode_timeout_never);
                        } else {
                            String summary = "";
                            int index = 0;
                            CharSequence[] entries = timeoutListPreference.getEntries();
                            CharSequence[] values = timeoutListPreference.getEntryValues();
                            // Same search as for brightness: the last positive entry value that
                            // does not exceed the chosen timeout names the summary.
                            for (int i = 0; i < values.length; i++) {
                                long val = Long.parseLong(values[i].toString());
                                if (value >= val && val > 0) {
                                    index = i;
                                }
                            }
                            if (entries.length != 0) {
                                summary = preference.getContext().getString(
                                        R.string.timeout_settings_summary, entries[index]);
                            }
                            preference.setSummary(summary);
                        }
                        timeoutValue = value;
                        return false;
                    }
                });
    }

    /**
     * Builds a mode from the widgets as they stand now. The saved name is the trimmed text
     * converted by PowerSavingUtils.getDBModeName, which undoes the getShowModeName form used for
     * display.
     */
    private PowerSavingMode getSettings() {
        logd("");

        PowerSavingMode mPowerSavingMode = new PowerSavingMode();

        String mode_name = PowerSavingUtils.getDBModeName(mContext, nameEditTextPreference.getText()
                .trim());

        // Taken from the tracked fields because the list listeners keep the values there.
        int brightness = brightnessValue;
        int timeout = timeoutValue;

        boolean airplane = airplaneBoxPreference.isChecked();
        boolean wifi = wifiBoxPreference.isChecked();
        boolean data = dataBoxPreference.isChecked();
        boolean sound = soundBoxPreference.isChecked();
        boolean vibrate = vibrateBoxPreference.isChecked();
        boolean bluetooth = bluetoothBoxPreference.isChecked();
        boolean gpsLocation = gpsLocationBoxPreference.isChecked();
        boolean sync = syncBoxPreference.isChecked();
        boolean hapticFeedback = hapticFeedbackBoxPreference.isChecked();
        boolean dtmftone = dtmftoneBoxPreference.isChecked();
        // Stays false on devices without NFC, because that box was removed from the screen.
        boolean nfc = false;
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            nfc = nfcBoxPreference.isChecked();
        }

        // The static id is copied in so that updateMode in the save handler knows which row to
        // change.
        mPowerSavingMode.setId(id);
        mPowerSavingMode.setModeName(mode_name);
        mPowerSavingMode.setBrightness(brightness);
        mPowerSavingMode.setTimeout(timeout);

        mPowerSavingMode.setAirplane(airplane);
        mPowerSavingMode.setWifi(wifi);
        mPowerSavingMode.setData(data);
        mPowerSavingMode.setSound(sound);
        mPowerSavingMode.setVibrate(vibrate);
        mPowerSavingMode.setBluetooth(bluetooth);
        mPowerSavingMode.setGpsLocation(gpsLocation);
        mPowerSavingMode.setSync(sync);
        mPowerSavingMode.setHapticFeedback(hapticFeedback);
        mPowerSavingMode.setDtmftone(dtmftone);
        mPowerSavingMode.setNfc(nfc);
        Log.i("mode", "PowerSavingModeSetting.getSettings()");
        return mPowerSavingMode;
    }

    /**
     * The order matters: prepare the mode, write it to shared preferences, inflate the
     * preferences, set the layout, then bind and fill the views and attach the handlers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before the helpers that read it run.
        mContext = this;
        super.onCreate(savedInstanceState);
        // The adapter is opened here as well as in onResume, so it is ready before the edit branch
        // below fetches a row.
        if (mDataBaseAdapter == null) {
            mDataBaseAdapter = new PowerSavingDataBaseAdapter(this);
            mDataBaseAdapter.openDataBase();
        }
        // A missing extra reads as 0.
        action = this.getIntent().getIntExtra("action", 0);
        state = this.getIntent().getIntExtra("state", 0);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        PowerSavingMode mPowerSavingMode;
        Bundle restoredBundle = null;
        if (savedInstanceState != null) {
            // Non-null only when the activity is rebuilt after onSaveInstanceState stored this
            // bundle.
            restoredBundle = savedInstanceState.getBundle(":android:mode_setting");
        }
        Cursor mCursor = null;
        // action: 0 = new mode, 1 = edit mode; state -1 = the current settings
        switch (action) {
        case 0:
            this.setTitle(R.string.setting_title);
            mPowerSavingMode = getDefaultSettings();
            break;
        case 1:
            Log.i("PowerSavingModeSetting", "ProfileSetting.onCreate.EDIT_MODE");
            this.setTitle(R.string.edit_title);
            // With state -1, the live settings are edited under the default name rather than a
            // stored row.
            if (state == -1) {
                mPowerSavingMode = PowerSavingMain.getCurrentSettings();
                mPowerSavingMode.setModeName(getString(R.string.default_name));
            } else {
                mCursor = mDataBaseAdapter.fetchMode(id);
                // A missing or empty row falls back to the defaults. The cursor is closed in
                // either case once the mode has been read.
                if (mCursor != null && mCursor.moveToFirst()) {
                    mPowerSavingMode = getSavedSettings(mCursor);
                } else {
                    mPowerSavingMode = getDefaultSettings();
                }
                if (mCursor != null) {
                    mCursor.close();
                }
            }
            break;
        default:
            mPowerSavingMode = getDefaultSettings();
        }

        // getInstanceStatus sets mNameChanged as a side effect, so the flag must be tested after
        // that call. Only the name is restored from the bundle.
        if (restoredBundle != null) {
            PowerSavingMode savedPowerSavingMode = getInstanceStatus(restoredBundle);
            if (mNameChanged == true) {
                mPowerSavingMode.setModeName(savedPowerSavingMode.getModeName());
            }
        }
        // Uses commit, so the values are in the default shared preferences before
        // addPreferencesFromResource builds widgets that read them by the same keys.
        writeSavedPreference(mPowerSavingMode);
        addPreferencesFromResource(R.xml.setting_preference_screen);

        setContentView(R.layout.setting_main_layout);
        bindView();
        // Fills the summaries and the list values and seeds brightnessValue and timeoutValue,
        // which getSettings needs if the user never touches the lists.
        setView(mPowerSavingMode);
        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("mode", "PowerSavingModeSetting.button_save. onClick()");
                Log.i("mode", "PowerSavingModeSetting.button_save. onClick()action=" + action);
                Log.i("mode", "PowerSavingModeSetting.button_save. onClick()id=" + id);
                PowerSavingMode userSetting = getSettings();
                // An empty name after trimming and conversion blocks saving and shows a toast
                // instead.
                if (getSettings().getModeName().length() > 0) {
                    // The database is reopened if onPause has released it.
                    if (mDataBaseAdapter == null) {
                        mDataBaseAdapter = new PowerSavingDataBaseAdapter(
                                PowerSavingModeSetting.this);
                        mDataBaseAdapter.openDataBase();
                    }
                    Intent intent;
                    long modeId = 0;
                    // Editing the live settings saves them as a new row. The result code returned
                    // to the caller is the _id of the last row in fetchAllModes, taken as the row
                    // just inserted.
                    if (state == -1 && action != 0) {
                        modeId = mDataBaseAdapter.insertmode(userSetting);
                        Cursor mCursor = mDataBaseAdapter.fetchAllModes();
                        if (mCursor != null && mCursor.moveToLast()) {
                            PowerSavingModeSetting.this.setResult(mCursor.getInt(mCursor
                                    .getColumnIndex("_id")));
                        }
                        if (mCursor != null) {
                            mCursor.close();
                        }
                        PowerSavingModeSetting.this.finish();
                        return;
                    }
                    // For a new mode the row is inserted unless state is -1, in which case modeId
                    // stays 0. The id goes back in the "ModeId" extra with RESULT_OK.
                    if (action == 0) {
                        if (state != -1) {
                            modeId = mDataBaseAdapter.insertmode(userSetting);
                        }
                        intent = getIntent();
                        intent.putExtra("ModeId", modeId);
                        PowerSavingModeSetting.this.setResult(RESULT_OK, intent);
                    } else if (action == 1) {
                        mDataBaseAdapter.updateMode(userSetting);
                    }
                    PowerSavingModeSetting.this.finish();
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.name_empty_alert), Toast.LENGTH_LONG).show();
                }

            }
        });
        button_cancel.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PowerSavingModeSetting.this.finish();
            }
        });
        // Registering here routes edits of the name preference to onSharedPreferenceChanged.
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

    }

    /**
     * Closes and drops the adapter whenever the screen leaves the foreground; onResume opens a new
     * one.
     */
    @Override
    protected void onPause() {
        logd("");
        super.onPause();
        if (mDataBaseAdapter != null) {
            mDataBaseAdapter.closeDataBase();
            mDataBaseAdapter = null;
        }
    }

    @Override
    protected void onResume() {
        logd("");
        super.onResume();
        if (mDataBaseAdapter == null) {
            mDataBaseAdapter = new PowerSavingDataBaseAdapter(this);
            mDataBaseAdapter.openDataBase();
        }
    }

    /**
     * Supplies the starting values for a new mode and for a failed row fetch; the name comes from
     * the default_name string.
     */
    private PowerSavingMode getDefaultSettings() {
        logd("");

        PowerSavingMode mPowerSavingMode = new PowerSavingMode();

        String mode_name = this.getString(R.string.default_name);
        int brightness = 179;
        int timeout = 15000;
        boolean airplane = false;
        boolean wifi = false;
        boolean data = true;
        boolean sound = true;
        boolean vibrate = true;
        boolean bluetooth = false;
        boolean gpsLocation = false;
        boolean sync = false;
        boolean hapticFeedback = false;
        boolean dtmftone = false;
        boolean nfc = false;

        mPowerSavingMode.setId(id);
        mPowerSavingMode.setModeName(mode_name);
        mPowerSavingMode.setBrightness(brightness);
        mPowerSavingMode.setTimeout(timeout);

        mPowerSavingMode.setAirplane(airplane);
        mPowerSavingMode.setWifi(wifi);
        mPowerSavingMode.setData(data);
        mPowerSavingMode.setSound(sound);
        mPowerSavingMode.setVibrate(vibrate);
        mPowerSavingMode.setBluetooth(bluetooth);
        mPowerSavingMode.setGpsLocation(gpsLocation);
        mPowerSavingMode.setSync(sync);
        mPowerSavingMode.setHapticFeedback(hapticFeedback);
        mPowerSavingMode.setDtmftone(dtmftone);
        mPowerSavingMode.setNfc(nfc);
        return mPowerSavingMode;
    }

    /**
     * The cursor must already be on a row. Each stored integer above 0 becomes true, and any other
     * value becomes false.
     */
    private PowerSavingMode getSavedSettings(Cursor mCursor) {
        logd("");

        PowerSavingMode mPowerSavingMode = new PowerSavingMode();

        String mode_name = "";
        int brightness;
        int timeout;
        boolean airplane;
        boolean wifi;
        boolean data;
        boolean sound;
        boolean vibrate;
        boolean bluetooth;
        boolean gpsLocation;
        boolean sync;
        boolean hapticFeedback;
        boolean dtmftone;
        boolean nfc;

        mode_name = mCursor.getString(mCursor
                .getColumnIndex("mode_name"));

        brightness = mCursor.getInt(mCursor
                .getColumnIndex("brightness"));
        timeout = mCursor.getInt(mCursor
                .getColumnIndex("timeout"));

        airplane = mCursor.getInt(mCursor
                .getColumnIndex("airplane")) > 0;
        wifi = mCursor.getInt(mCursor.getColumnIndex("wifi")) > 0;
        data = mCursor.getInt(mCursor.getColumnIndex("data")) > 0;
        sound = mCursor.getInt(mCursor
                .getColumnIndex("sound")) > 0;
        vibrate = mCursor.getInt(mCursor
                .getColumnIndex("vibrate")) > 0;
        bluetooth = mCursor.getInt(mCursor
                .getColumnIndex("bluetooth")) > 0;
        gpsLocation = mCursor.getInt(mCursor
                .getColumnIndex("gps_location")) > 0;
        sync = mCursor.getInt(mCursor.getColumnIndex("sync")) > 0;
        hapticFeedback = mCursor
                .getInt(mCursor
                        .getColumnIndex("HapticFeedback")) > 0;
        dtmftone = mCursor
                .getInt(mCursor.getColumnIndex("dtmftone")) > 0;
        nfc = mCursor.getInt(mCursor.getColumnIndex("nfc")) > 0;

        mPowerSavingMode.setModeName(mode_name);
        mPowerSavingMode.setBrightness(brightness);
        mPowerSavingMode.setTimeout(timeout);

        mPowerSavingMode.setAirplane(airplane);
        mPowerSavingMode.setWifi(wifi);
        mPowerSavingMode.setData(data);
        mPowerSavingMode.setSound(sound);
        mPowerSavingMode.setVibrate(vibrate);
        mPowerSavingMode.setBluetooth(bluetooth);
        mPowerSavingMode.setGpsLocation(gpsLocation);
        mPowerSavingMode.setSync(sync);
        mPowerSavingMode.setHapticFeedback(hapticFeedback);
        mPowerSavingMode.setDtmftone(dtmftone);
        mPowerSavingMode.setNfc(nfc);
        return mPowerSavingMode;
    }

    /**
     * Sets the name summary and both list values. An explicit summary is set only for the negative
     * auto or never cases; otherwise the list widget shows its default summary.
     */
    private void setView(PowerSavingMode mPowerSavingMode) {
        logd("");

        String mode_name = PowerSavingUtils.getShowModeName(mContext, mPowerSavingMode.getModeName());
        int brightness = mPowerSavingMode.getBrightness();
        int timeout = mPowerSavingMode.getTimeout();

        nameEditTextPreference.setSummary(mode_name);

        if (brightness < 0) {
            brightnessListPreference.setValue(String.valueOf(brightness));
            brightnessListPreference.setSummary(R.string.mode_brightness_auto);
        } else {
            brightnessListPreference.setValue(String.valueOf(brightness));
        }

        if (timeout < 0) {
            timeoutListPreference.setValue(String.valueOf(timeout));
            timeoutListPreference.setSummary(R.string.mode_timeout_never);
        } else {
            timeoutListPreference.setValue(String.valueOf(timeout));
        }
        brightnessValue = brightness;
        timeoutValue = timeout;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.compareTo(nameEditTextPreference.getKey()) == 0) {
            nameEditTextPreference.setSummary(nameEditTextPreference.getText());
            mNameChanged = true;
        }
    }

    /**
     * Writes each field under the same key that bindView looks up. The name is stored in its
     * display form from getShowModeName, which getSettings later turns back with getDBModeName.
     */
    void writeSavedPreference(PowerSavingMode mPowerSavingMode) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sp.edit();

        String mode_name = PowerSavingUtils.getShowModeName(mContext, mPowerSavingMode.getModeName());
        int brightness = mPowerSavingMode.getBrightness();
        int timeout = mPowerSavingMode.getTimeout();

        boolean airplane = mPowerSavingMode.isAirplane();
        boolean wifi = mPowerSavingMode.isWifi();
        boolean data = mPowerSavingMode.isData();
        boolean sound = mPowerSavingMode.isSound();
        boolean vibrate = mPowerSavingMode.isVibrate();
        boolean bluetooth = mPowerSavingMode.isBluetooth();
        boolean gpsLocation = mPowerSavingMode.isGpsLocation();
        boolean sync = mPowerSavingMode.isSync();
        boolean hapticFeedback = mPowerSavingMode.isHapticFeedback();
        boolean dtmftone = mPowerSavingMode.isDtmftone();
        boolean nfc = mPowerSavingMode.isNfc();

        editor.putString("name", mode_name);
        editor.putString("brightness", String.valueOf(brightness));
        editor.putString("timeout", String.valueOf(timeout));
        editor.putBoolean("airplane", airplane);
        editor.putBoolean("wifi", wifi);
        editor.putBoolean("data", data);
        editor.putBoolean("sound", sound);
        editor.putBoolean("vibrate", vibrate);
        editor.putBoolean("bluetooth", bluetooth);
        editor.putBoolean("gps_location", gpsLocation);
        editor.putBoolean("sync", sync);
        editor.putBoolean("hapticfeedback", hapticFeedback);
        editor.putBoolean("dtmftone", dtmftone);
        editor.putBoolean("nfc", nfc);

        // commit writes synchronously, which the inflation that follows in onCreate relies on.
        editor.commit();
    }

    /**
     * Keeps only the displayed name and the name-edited flag. The other settings are not put in
     * the bundle.
     */
    private Bundle saveInstanceStatus(PowerSavingMode mPowerSavingMode) {
        Bundle bundle = new Bundle();
        String mode_name = PowerSavingUtils.getShowModeName(mContext, mPowerSavingMode.getModeName());
        bundle.putString("name", mode_name);
        bundle.putBoolean("name_changed", mNameChanged);
        return bundle;
    }

    /**
     * Besides returning a mode that holds only the name, this call restores mNameChanged, which
     * onCreate tests right after. Missing keys give an empty name and false.
     */
    private PowerSavingMode getInstanceStatus(Bundle bundle) {
        PowerSavingMode mPowerSavingMode = new PowerSavingMode();
        mPowerSavingMode.setModeName(bundle.getString("name", ""));
        mNameChanged = bundle.getBoolean("name_changed", false);
        return mPowerSavingMode;
    }

    /**
     * Tags each log line with the caller's method name.
     */
    private static void logd(Object s) {
        Thread mThread = Thread.currentThread();
        // Index 3 of the stack trace is read as the method that called logd, so logd must be
        // called directly from the method to be named.
        String mMethodName = mThread.getStackTrace()[3].getMethodName();

        s = "[" + mMethodName + "] " + s;
        Log.d("PowerSavingModeSetting", s + "");
    }

    /**
     * The current widget state is gathered through getSettings and stored under the key that
     * onCreate reads back on recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PowerSavingMode mPowerSavingMode = getSettings();
        Bundle container = saveInstanceStatus(mPowerSavingMode);
        outState.putBundle(":android:mode_setting", container);
    }

    /**
     * Runs only for configuration changes the activity handles itself; in that case the activity
     * is not recreated, and here it only logs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("ModeSetting", "OEM onConfigurationChanged");
    }
}
