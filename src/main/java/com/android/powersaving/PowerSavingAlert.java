/*
 * Runs as a short-lived Activity that switches the device between a fixed low-power profile and a
 * remembered set of screen, sound, radio, location and sync settings, shows a toast, and finishes
 * at once. The int extra "action" picks the path: 0 takes a snapshot of the live settings with
 * getCurrentStates, stores it with saveStateSettings and applies getLongestSettings; any other
 * value rebuilds a profile with readStateSettings and applies it. onCreate fills the static
 * context and service fields, and getCurrentStates and the setting helpers read them, so onCreate
 * must run before either. The two preference files, and the profile values that readStateSettings
 * compares against, tie the methods together.
 */
package com.android.powersaving;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

public class PowerSavingAlert extends Activity {

    /**
     * Set in onCreate and used by the static getCurrentStates and by displayToast; it stays null
     * until an instance has been created.
     */
    private static Context mContext = null;
    /**
     * These service handles are filled in onCreate; getCurrentStates and the setting helpers skip
     * their Wi-Fi, data, Bluetooth and NFC work when the matching handle is null.
     */
    private static AudioManager mAudioManager = null;
    private static ConnectivityManager mConnectivityManager = null;
    private static WifiManager mWifiManager = null;
    private static BluetoothAdapter mBluetoothAdapter = null;
    private static NfcManager mNfcmanager = null;
    private static NfcAdapter mNfcAdapter = null;
    /**
     * Holds the profile rebuilt by readStateSettings on the restore path.
     */
    private PowerSavingMode mPowerSavingModeOld = new PowerSavingMode();
    /**
     * Holds the live snapshot; readStateSettings overwrites it with a fresh one.
     */
    private PowerSavingMode mPowerSavingModeCur = new PowerSavingMode();

    private final int MAX_VOLUME = 0;
    private final int DEFAULT_VOLUME = 1;
    private final int ZERO_VOLUME = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mNfcmanager = (NfcManager) getSystemService(Context.NFC_SERVICE);
        mNfcAdapter = mNfcmanager.getDefaultAdapter();

        // A missing extra also yields 0, so a plain launch takes the save-and-apply path.
        int action = getIntent().getIntExtra("action", 0);

        if (0 == action) {
            // The snapshot is taken and saved before the profile is applied, so the stored values
            // are the ones in force before power saving.
            mPowerSavingModeCur = getCurrentStates();
            saveStateSettings(mPowerSavingModeCur);
            applySettings(getLongestSettings());
            // The toast depends on the snapshot: if neither Wi-Fi nor mobile data was on, nothing
            // is lost by closing networks, so the plain warning is shown.
            if (!mPowerSavingModeCur.isWifi() && !mPowerSavingModeCur.isData()) {
                displayToast(getString(R.string.powersaving_low_battery_warning));
            } else {
                displayToast(getString(R.string.powersaving_low_battery_network_close_warning));
            }
        } else {
            mPowerSavingModeOld = readStateSettings();
            // applySettings returns false when the rebuilt profile has brightness and timeout both
            // 0. For example, with no snapshot saved and live brightness 77 and timeout 30000,
            // both fall back to the stored defaults of 0, nothing is applied, and the low-battery
            // warning is shown instead.
            boolean recovery = applySettings(mPowerSavingModeOld);
            if (recovery) {
                displayToast(getString(R.string.powersaving_battery_ok_recovery_parm));
            } else {
                displayToast(getString(R.string.powersaving_low_battery_warning));
            }
        }

        // The Activity has no layout; it ends as soon as the settings are written and the toast is
        // queued.
        finish();
    }

    /**
     * Writes every field under a fixed key; the keys and the file name must match
     * readStateSettings exactly. commit writes synchronously, so the snapshot is on disk before
     * onCreate goes on to apply the profile.
     */
    void saveStateSettings(PowerSavingMode mPowerSavingMode) {
        SharedPreferences mSharedPreferences = getSharedPreferences("com.android.powersaving_states_preferences",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putInt("Brightness", mPowerSavingMode.getBrightness());
        editor.putInt("Timeout", mPowerSavingMode.getTimeout());
        editor.putBoolean("Airplane", mPowerSavingMode.isAirplane());
        editor.putBoolean("Wifi", mPowerSavingMode.isWifi());
        editor.putBoolean("Data", mPowerSavingMode.isData());
        editor.putBoolean("Sound", mPowerSavingMode.isSound());
        editor.putBoolean("Vibrate", mPowerSavingMode.isVibrate());
        editor.putBoolean("Bluetooth", mPowerSavingMode.isBluetooth());
        editor.putBoolean("Gpslocation", mPowerSavingMode.isGpsLocation());
        editor.putBoolean("Sync", mPowerSavingMode.isSync());
        editor.putBoolean("HapticFeedback", mPowerSavingMode.isHapticFeedback());
        editor.putBoolean("Dtmftone", mPowerSavingMode.isDtmftone());
        editor.putBoolean("Nfc", mPowerSavingMode.isNfc());

        editor.commit();
    }

    /**
     * Builds the profile to restore. For each field, a live value that differs from the
     * power-saving profile wins; a field still at the profile value takes the saved one. This
     * keeps changes made while power saving was active.
     */
    PowerSavingMode readStateSettings() {
        PowerSavingMode mPowerSavingMode = new PowerSavingMode();
        SharedPreferences mSharedPreferences = getSharedPreferences("com.android.powersaving_states_preferences",
                MODE_PRIVATE);

        // When no snapshot exists these defaults apply; brightness 0 together with timeout 0 is
        // what applySettings treats as nothing saved.
        int brightnessOld = mSharedPreferences.getInt("Brightness", 0);
        int timeoutOld = mSharedPreferences.getInt("Timeout", 0);
        boolean airplaneOld = mSharedPreferences.getBoolean("Airplane", false);
        boolean wifiOld = mSharedPreferences.getBoolean("Wifi", false);
        boolean dataOld = mSharedPreferences.getBoolean("Data", false);
        boolean soundOld = mSharedPreferences.getBoolean("Sound", false);
        boolean vibrateOld = mSharedPreferences.getBoolean("Vibrate", false);
        boolean bluetoothOld = mSharedPreferences.getBoolean("Bluetooth", false);
        boolean gpsLocationOld = mSharedPreferences.getBoolean("Gpslocation", false);
        boolean syncOld = mSharedPreferences.getBoolean("Sync", false);
        boolean hapticfeedbackOld = mSharedPreferences.getBoolean("HapticFeedback", false);
        boolean dtmftoneOld = mSharedPreferences.getBoolean("Dtmftone", false);
        boolean nfcOld = mSharedPreferences.getBoolean("Nfc", false);

        mPowerSavingModeCur = getCurrentStates();
        /* if change to powersaving mode app would not record current modes */
        if (77 != mPowerSavingModeCur.getBrightness()) {
            // Example: live brightness 120 is restored as 120, but live brightness 77 is treated
            // as untouched and the saved value comes back.
            mPowerSavingMode.setBrightness(mPowerSavingModeCur.getBrightness());
        } else {
            mPowerSavingMode.setBrightness(brightnessOld);
        }
        if (30000 != mPowerSavingModeCur.getTimeout()) {
            mPowerSavingMode.setTimeout(mPowerSavingModeCur.getTimeout());
        } else {
            mPowerSavingMode.setTimeout(timeoutOld);
        }
        if (mPowerSavingModeCur.isAirplane()) {
            mPowerSavingMode.setAirplane(true);
        } else {
            mPowerSavingMode.setAirplane(airplaneOld);
        }
        if (mPowerSavingModeCur.isWifi()) {
            mPowerSavingMode.setWifi(true);
        } else {
            mPowerSavingMode.setWifi(wifiOld);
        }
        if (mPowerSavingModeCur.isData()) {
            mPowerSavingMode.setData(true);
        } else {
            mPowerSavingMode.setData(dataOld);
        }
        if (mPowerSavingModeCur.isSound()) {
            mPowerSavingMode.setSound(true);
        } else {
            mPowerSavingMode.setSound(soundOld);
        }
        // The comparison is inverted for vibrate because the profile turns vibrate on; only a live
        // "off" counts as a user change.
        if (!mPowerSavingModeCur.isVibrate()) {
            mPowerSavingMode.setVibrate(false);
        } else {
            mPowerSavingMode.setVibrate(vibrateOld);
        }
        if (mPowerSavingModeCur.isBluetooth()) {
            mPowerSavingMode.setBluetooth(true);
        } else {
            mPowerSavingMode.setBluetooth(bluetoothOld);
        }
        if (mPowerSavingModeCur.isGpsLocation()) {
            mPowerSavingMode.setGpsLocation(true);
        } else {
            mPowerSavingMode.setGpsLocation(gpsLocationOld);
        }
        if (mPowerSavingModeCur.isSync()) {
            mPowerSavingMode.setSync(true);
        } else {
            mPowerSavingMode.setSync(syncOld);
        }
        if (mPowerSavingModeCur.isHapticFeedback()) {
            mPowerSavingMode.setHapticFeedback(true);
        } else {
            mPowerSavingMode.setHapticFeedback(hapticfeedbackOld);
        }
        if (mPowerSavingModeCur.isDtmftone()) {
            mPowerSavingMode.setDtmftone(true);
        } else {
            mPowerSavingMode.setDtmftone(dtmftoneOld);
        }
        if (mPowerSavingModeCur.isNfc()) {
            mPowerSavingMode.setNfc(true);
        } else {
            mPowerSavingMode.setNfc(nfcOld);
        }

        return mPowerSavingMode;
    }

    /**
     * Reads every setting through the static fields set in onCreate. A setting whose lookup fails,
     * or whose service handle is null, keeps the starting value declared below.
     */
    static PowerSavingMode getCurrentStates() {
        PowerSavingMode mPowerSavingMode = new PowerSavingMode();
        // Fallbacks: for example, if SCREEN_OFF_TIMEOUT is missing, the snapshot records 15000 ms.
        int brightnessCur = 179;
        int timeoutCur = 15000;
        boolean airplaneCur = false;
        boolean wifiCur = false;
        boolean dataCur = true;
        boolean soundCur = false;
        boolean vibrateCur = false;
        boolean bluetoothCur = false;
        boolean gpsLocationCur = false;
        boolean syncCur = false;
        boolean hapticfeedbackCur = true;
        boolean dtmftoneCur = true;
        boolean nfcCur = false;

        // The default of -1 matches neither brightness mode, so an absent mode setting falls
        // through to reading the manual brightness value.
        int brightnessMode = Settings.System.getInt(
                mContext.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, -1);
        if (Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC == brightnessMode) {
            // -1 encodes automatic brightness; brightnessSetting treats any negative value as a
            // request for automatic mode.
            brightnessCur = -1;
        } else {
            /* Settings has no screen_brightness item */
            try {
                brightnessCur = Settings.System.getInt(mContext
                        .getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }

        try {
            timeoutCur = Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        airplaneCur = (1 == Settings.Global.getInt(mContext
                .getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON,
                0)) ? true : false;

        if (null != mWifiManager) {
            int wifiState = mWifiManager.getWifiState();
            // A radio that is still enabling counts as on, so a snapshot taken during start-up
            // restores it as on.
            wifiCur = (WifiManager.WIFI_STATE_ENABLED == wifiState || WifiManager.WIFI_STATE_ENABLING == wifiState) ? true
                    : false;
        }

        if (null != mConnectivityManager) {
            dataCur = mConnectivityManager.getMobileDataEnabled();
        }

        /* ringer or notification volume equal to zero is mute mode */
        soundCur = (!mAudioManager.isStreamMute(AudioManager.STREAM_RING) && !mAudioManager
                .isStreamMute(AudioManager.STREAM_NOTIFICATION)) ? true : false;
        // Sound is on only when neither stream is muted and both volumes are nonzero. For example,
        // ring 5 with notification 0 records sound as off.
        if (soundCur) {
            int volumeRing = mAudioManager
                    .getStreamVolume(AudioManager.STREAM_RING);
            int volumeNotification = mAudioManager
                    .getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            soundCur = (0 == volumeRing) ? false
                    : ((0 == volumeNotification) ? false
                            : true);
        }

        // An absent VIBRATE_WHEN_RINGING reads as 0, so vibrate is recorded as off; haptic
        // feedback and DTMF tones below default to 1 (on) instead.
        vibrateCur = (0 != Settings.System.getInt(
                mContext.getContentResolver(),
                Settings.System.VIBRATE_WHEN_RINGING, 0)) ? true
                : false;

        if (null != mBluetoothAdapter) {
            int bluetoothState = mBluetoothAdapter.getState();
            bluetoothCur = (BluetoothAdapter.STATE_ON == bluetoothState || BluetoothAdapter.STATE_TURNING_ON == bluetoothState) ? true
                    : false;
        }

        gpsLocationCur = Settings.Secure.isLocationProviderEnabled(mContext
                .getContentResolver(),
                LocationManager.GPS_PROVIDER);

        syncCur = ContentResolver.getMasterSyncAutomatically();

        hapticfeedbackCur = (0 != Settings.System.getInt(
                mContext.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 1)) ? true
                : false;

        dtmftoneCur = (0 != Settings.System.getInt(
                mContext.getContentResolver(),
                Settings.System.DTMF_TONE_WHEN_DIALING, 1)) ? true
                : false;

        if (null != mNfcAdapter) {
            int nfcState = mNfcAdapter.getAdapterState();
            nfcCur = (NfcAdapter.STATE_ON == nfcState || NfcAdapter.STATE_TURNING_ON == nfcState) ? true
                    : false;
        }

        mPowerSavingMode.setBrightness(brightnessCur);
        mPowerSavingMode.setTimeout(timeoutCur);
        mPowerSavingMode.setAirplane(airplaneCur);
        mPowerSavingMode.setWifi(wifiCur);
        mPowerSavingMode.setData(dataCur);
        mPowerSavingMode.setSound(soundCur);
        mPowerSavingMode.setVibrate(vibrateCur);
        mPowerSavingMode.setBluetooth(bluetoothCur);
        mPowerSavingMode.setGpsLocation(gpsLocationCur);
        mPowerSavingMode.setSync(syncCur);
        mPowerSavingMode.setHapticFeedback(hapticfeedbackCur);
        mPowerSavingMode.setDtmftone(dtmftoneCur);
        mPowerSavingMode.setNfc(nfcCur);

        return mPowerSavingMode;
    }

    /**
     * The fixed power-saving profile: brightness 77 on the 0 to 255 scale, a 30000 ms screen
     * timeout, every radio, sync and feedback option off, and silent with vibrate.
     * readStateSettings compares against these same values, so both places must change together.
     */
    static PowerSavingMode getLongestSettings() {
        PowerSavingMode mPowerSavingMode = new PowerSavingMode();

        mPowerSavingMode.setBrightness(77);
        mPowerSavingMode.setTimeout(30000);
        mPowerSavingMode.setAirplane(false);
        mPowerSavingMode.setWifi(false);
        mPowerSavingMode.setData(false);
        mPowerSavingMode.setSound(false);
        mPowerSavingMode.setVibrate(true);
        mPowerSavingMode.setBluetooth(false);
        mPowerSavingMode.setGpsLocation(false);
        mPowerSavingMode.setSync(false);
        mPowerSavingMode.setHapticFeedback(false);
        mPowerSavingMode.setDtmftone(false);
        mPowerSavingMode.setNfc(false);

        return mPowerSavingMode;
    }

    /**
     * Applies every field through its helper when the profile holds real data; otherwise it
     * changes nothing and reports false to onCreate.
     */
    private boolean applySettings(PowerSavingMode mPowerSavingMode) {
        boolean isApplied = false;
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
        boolean hapticfeedback = mPowerSavingMode.isHapticFeedback();
        boolean dtmftone = mPowerSavingMode.isDtmftone();
        boolean nfc = mPowerSavingMode.isNfc();

        /* nothing saved yet: no state to apply */
        if (0 == brightness && 0 == timeout) {
            isApplied = false;
        } else {
            isApplied = true;

            // All setting helpers run one after another with no early exit.
            brightnessSetting(brightness);
            timeoutSetting(timeout);

            airplaneSetting(mContext, airplane);

            wifiSetting(wifi);
            dataSetting(data);
            soundSetting(sound, vibrate);
            bluetoothSetting(bluetooth);
            gpsLocationSetting(gpsLocation);
            syncSetting(sync);
            hapticfeedbackSetting(hapticfeedback);
            dtmftoneSetting(dtmftone);
            nfcSetting(nfc);
        }

        return isApplied;
    }

    /**
     * A negative value only switches the mode to automatic and leaves the stored level alone.
     * Otherwise the mode is set to manual, the level is written, observers of screen_brightness
     * are notified, and this window's own brightness is set so the change shows at once.
     */
    private void brightnessSetting(int brightness) {
        /* negative brightness means automatic mode */
        if (brightness < 0) {
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } else {
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            if (!Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, brightness)) {
                Log.e("PowerSavingAlert", "SCREEN_BRIGHTNESS writing error");
            }
            Uri localUri = Settings.System.getUriFor("screen_brightness");
            getContentResolver().notifyChange(localUri, null);

            // The window takes a fraction of 255 and 0 is raised to 1. For example, 77 gives 77 /
            // 255 ≈ 0.30, and 0 gives 1 / 255 ≈ 0.004.
            int value = (brightness <= 0) ? 1 : brightness;

            WindowManager.LayoutParams mParam = getWindow().getAttributes();
            mParam.screenBrightness = value / 255.0f;
            getWindow().setAttributes(mParam);
        }

    }

    /**
     * The value is in milliseconds, the same unit getCurrentStates reads back.
     */
    private void timeoutSetting(int timeout) {
        Settings.System.putInt(getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, timeout);
    }

    /**
     * Writes the global flag, then broadcasts ACTION_AIRPLANE_MODE_CHANGED with a boolean "state"
     * extra so that listeners react to the new value.
     */
    public void airplaneSetting(Context context, boolean enabling) {
        Settings.Global.putInt(context.getContentResolver(),
            Settings.Global.AIRPLANE_MODE_ON, enabling ? 1 : 0);
        // Post the intent
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra("state", enabling);
        context.sendBroadcast(intent);
    }

    private void wifiSetting(boolean wifi) {
        if (null != mWifiManager) {
            mWifiManager.setWifiEnabled(wifi);
        } else {
            Log.e("PowerSavingAlert", "mWifiManager=null");
        }
    }

    /**
     * Mobile data is switched through TelephonyManager; when mConnectivityManager is null, the
     * change is only logged.
     */
    private void dataSetting(boolean data) {
        if (mConnectivityManager != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(data);
        } else {
            Log.e("PowerSavingAlert", "mConnectivityManager=null");
        }
    }

    /**
     * A separate preference file, "com.android.powersaving_preferences", remembers the last
     * nonzero ring volume under "Sound". Turning sound off stores that volume and sets both
     * streams to 0. Turning it on copies the stored volume to the ring and notification streams.
     * Example: ring at 5 when silenced is stored as 5, and a later restore sets both streams to 5.
     */
    private void soundSetting(boolean mSound, boolean mVibrate) {
        int volumeSound;

        SharedPreferences mSharedPreferences = getSharedPreferences(
                "com.android.powersaving_preferences", MODE_PRIVATE);

        if (mSound) {
            /* 1.set sound mode to Sound, vibrate and silent */
            volumeSound = mSharedPreferences.getInt("Sound",
                    mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
            if (volumeSound > 0) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_RING, volumeSound,
                        0);
                mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
                        volumeSound, 0);
            }
        } else {
            volumeSound = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
            // Only a nonzero volume is stored, so a second silencing does not overwrite the
            // remembered level with 0.
            if (volumeSound > 0) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putInt("Sound", volumeSound);
                editor.commit();
            }
            mAudioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
            mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
        }

        /* 2.set vibrate when ringing mode to Sound and vibrate */
        Settings.System.putInt(getContentResolver(),
                Settings.System.VIBRATE_WHEN_RINGING, (mVibrate ? 1 : 0));
    }

    /**
     * A null adapter, which getDefaultAdapter returns on devices without Bluetooth, leaves
     * Bluetooth untouched; nfcSetting follows the same rule.
     */
    private void bluetoothSetting(boolean bluetooth) {
        if (null != mBluetoothAdapter) {
            if (bluetooth) {
                mBluetoothAdapter.enable();
            } else {
                mBluetoothAdapter.disable();
            }
        }
    }

    /**
     * Any exception is caught and ignored, so applySettings still goes on to the sync, feedback,
     * DTMF and NFC settings after it.
     */
    private void gpsLocationSetting(boolean gpsLocation) {
        try {
            Settings.Secure.setLocationProviderEnabled(
                    getContentResolver(),
                    LocationManager.GPS_PROVIDER, gpsLocation);
        } catch (java.lang.Exception e) {
        }
    }

    /**
     * Sets the global auto-sync switch, the value getCurrentStates reads with
     * getMasterSyncAutomatically.
     */
    private void syncSetting(boolean sync) {
        ContentResolver.setMasterSyncAutomatically(sync);
    }

    private void hapticfeedbackSetting(boolean hapticfeedback) {
        Settings.System.putInt(getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, (hapticfeedback ? 1 : 0));
    }

    private void dtmftoneSetting(boolean dtmftone) {
        Settings.System.putInt(getContentResolver(),
                Settings.System.DTMF_TONE_WHEN_DIALING, (dtmftone ? 1 : 0));
    }

    private void nfcSetting(boolean nfc) {
        if (null != mNfcAdapter) {
            if (nfc) {
                mNfcAdapter.enable();
            } else {
                mNfcAdapter.disable();
            }
        }
    }
    
    /**
     * Concatenating with "" turns any argument into text, so a null argument prints as "null". The
     * toast uses the static context and is shown for the long duration.
     */
    public void displayToast(Object s) {
        Toast.makeText(mContext, "" + s, Toast.LENGTH_LONG).show();
    }
}
