/*
 * Holds one power saving mode as a plain set of settings: a name, a screen brightness, a screen
 * timeout, and on or off switches for radios, sounds, sync and similar features.
 * PowerSavingDataBaseAdapter copies each persisted field, through its getter and setter, to and
 * from a column of the modes table; id links the object to its row. A mode built by either short
 * constructor takes the field defaults below for everything it does not set.
 */
package com.android.powersaving;

public class PowerSavingMode {
    /**
     * -1 marks a mode with no stored row yet. insertmode does not write the new row id back, so
     * callers must call setId before updateMode can find the row.
     */
    private int id = -1;
    private String mode_name = "new";
    private int brightness = 179;
    /**
     * 15000 milliseconds is a 15 second timeout.
     */
    private int timeout = 15000;// screen timeout in milliseconds
    private boolean airplane = false;
    private boolean wifi = false;
    private boolean data = true;// mobile data (gprs)
    private boolean sound = true;
    private boolean vibrate = true;
    private boolean bluetooth = false;
    private boolean gpsLocation = false;
    private boolean sync = false;
    private boolean hapticFeedback = false;
    private boolean dtmftone = true;// keypad dial tones
    private boolean nfc = false;
    private boolean matchCurMode = false;

    /**
     * Gives a mode named "new" with every field at its default.
     */
    public PowerSavingMode() {

    }

    public PowerSavingMode(String mode_name) {
        this.mode_name = mode_name;
    }

    /**
     * Sets all persisted settings except id, which stays -1 until setId is called.
     */
    public PowerSavingMode(String mode_name, int brightness, int timeout,
            boolean airplane, boolean wifi, boolean data, boolean sound,
            boolean vibrate, boolean bluetooth, boolean gpsLocation,
            boolean sync, boolean hapticFeedback, boolean dtmftone, boolean nfc) {
        this.mode_name = mode_name;
        this.brightness = brightness;
        this.timeout = timeout;
        this.airplane = airplane;
        this.wifi = wifi;
        this.data = data;
        this.sound = sound;
        this.vibrate = vibrate;
        this.bluetooth = bluetooth;
        this.gpsLocation = gpsLocation;
        this.sync = sync;
        this.hapticFeedback = hapticFeedback;
        this.dtmftone = dtmftone;
        this.nfc = nfc;
    }

    public int getId() {
        return id;
    }

    /**
     * Must equal the row's _id for updateMode to change that row.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getModeName() {
        return mode_name;
    }

    /**
     * Stored as given; updateMode passes it through PowerSavingUtils.getShowModeName before
     * writing, so the stored name may differ.
     */
    public void setModeName(String modeName) {
        this.mode_name = modeName;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isAirplane() {
        return airplane;
    }

    public void setAirplane(boolean airplane) {
        this.airplane = airplane;
    }

    public boolean isWifi() {
        return wifi;
    }

    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    public boolean isData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }

    public boolean isSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public boolean isBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(boolean bluetooth) {
        this.bluetooth = bluetooth;
    }

    public boolean isGpsLocation() {
        return gpsLocation;
    }

    public void setGpsLocation(boolean gpsLocation) {
        this.gpsLocation = gpsLocation;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public boolean isHapticFeedback() {
        return hapticFeedback;
    }

    public void setHapticFeedback(boolean hapticFeedback) {
        this.hapticFeedback = hapticFeedback;
    }

    public boolean isDtmftone() {
        return dtmftone;
    }

    public void setDtmftone(boolean dtmftone) {
        this.dtmftone = dtmftone;
    }

    public boolean isNfc() {
        return nfc;
    }

    public void setNfc(boolean nfc) {
        this.nfc = nfc;
    }

    public void setMatchCurMode(boolean matchCurMode) {
        this.matchCurMode = matchCurMode;
    }

}
