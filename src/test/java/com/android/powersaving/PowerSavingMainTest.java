package com.android.powersaving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PowerSavingMainTest {
    private ActivityController<PowerSavingMain> controller;
    private PowerSavingMain main;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        PowerSavingStart.setUpDevice();
        controller = Robolectric.buildActivity(PowerSavingMain.class).setup();
        main = controller.get();
        resolver = main.getContentResolver();
    }

    private int position(String key) {
        ListAdapter adapter = main.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                return i;
            }
        }
        return -1;
    }

    private void click(String key) {
        ListView list = main.getListView();
        int i = position(key);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String checked() {
        for (String row : PowerSavingStart.modeRows(main)) {
            if (row.startsWith("(x) ")) {
                return row.substring(4, row.indexOf(':'));
            }
        }
        return null;
    }

    /** A custom mode with the given values, listed once the screen refreshes. */
    private String addMode(PowerSavingMode mode) {
        PowerSavingDataBaseAdapter adapter = new PowerSavingDataBaseAdapter(main);
        adapter.openDataBase();
        String key = adapter.insertmode(mode) + "";
        adapter.closeDataBase();
        controller.pause().resume();
        idle();
        return key;
    }

    /** Long-presses a row; returns the titles of the context menu, or null where none shows. */
    private List<String> longPress(String key) {
        ListView list = main.getListView();
        AlertDialog before = dialog();
        list.setSelection(position(key));
        idle();
        list.getChildAt(position(key) - list.getFirstVisiblePosition()).performLongClick();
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

    private int countModes() {
        PowerSavingDataBaseAdapter adapter = new PowerSavingDataBaseAdapter(main);
        adapter.openDataBase();
        Cursor cursor = adapter.fetchAllModes();
        int n = cursor.getCount();
        cursor.close();
        adapter.closeDataBase();
        return n;
    }

    private String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    private boolean blue(int id) {
        return ((TextView) dialog().findViewById(id)).getCurrentTextColor()
                == main.getColor(R.color.blue);
    }

    @Test
    public void firstStartSeedsBuiltInModesAndChecksCurrentSettings() {
        assertEquals(Arrays.asList(
                "( ) Longest standby: Low brightness, radios off",
                "( ) Balance: Automatic brightness, mobile data on",
                "( ) Sleep: Airplane mode, sound off",
                "(x) Current settings: The device's settings now"),
                PowerSavingStart.modeRows(main));
    }

    @Test
    public void changeAppliesTheModeAndChecksIt() {
        click("1");
        assertEquals("Longest standby", shadowOf(dialog()).getTitle().toString());
        assertEquals("Will turn off", text(R.id.wifi));
        assertTrue(blue(R.id.wifi));
        assertEquals("Off", text(R.id.data));
        assertFalse(blue(R.id.data));
        assertEquals("10%", text(R.id.brightness));
        assertEquals(View.GONE, dialog().findViewById(R.id.nfc).getVisibility());

        confirm();

        assertEquals(26, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(15000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.VIBRATE_WHEN_RINGING, 0));
        PowerSavingMode now = PowerSavingMain.getCurrentSettings();
        assertFalse(now.isWifi() || now.isData() || now.isBluetooth());
        assertTrue(now.isSound());
        assertEquals(1, Settings.System.getInt(resolver, "powersaving_backup_mode_status", 0));
        assertTrue(main.findPreference("restore_mode").isEnabled());
        assertEquals("Longest standby enabled", ShadowToast.getTextOfLatestToast());
        assertEquals("Longest standby", checked());
    }

    @Test
    public void tappingTheCheckedModeShowsItsDetailsWithoutChange() {
        click("mymode");
        assertEquals("Current settings", shadowOf(dialog()).getTitle().toString());
        assertEquals("On", text(R.id.wifi));
        assertFalse(blue(R.id.wifi));
        assertEquals(View.GONE,
                dialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void restorePutsBackTheSettingsFromBeforeTheSwitch() {
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        assertFalse(main.findPreference("restore_mode").isEnabled());
        click("1");
        confirm();

        click("restore_mode");
        confirm();

        assertEquals(100, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertTrue(PowerSavingMain.getCurrentSettings().isWifi());
    }

    private void assertEditorStarted(int action) {
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PowerSavingModeSetting.class.getName(),
                started.intent.getComponent().getClassName());
        assertEquals(action, started.intent.getIntExtra("action", -1));
    }

    @Test
    public void addModeEntryAndMenuOpenTheEditorForANewMode() {
        click("add_mode");
        assertEditorStarted(0);
        shadowOf(main).getOptionsMenu().performIdentifierAction(main.MENU_ADD, 0);
        assertEditorStarted(0);
    }

    @Test
    public void editACustomModeOpensTheEditorOnItsRow() {
        String key = addMode(new PowerSavingMode("Mine"));
        assertNull(longPress("1"));
        assertNull(longPress("mymode"));
        assertEquals(Arrays.asList("Edit", "Delete"), longPress(key));

        shadowOf(dialog()).clickOnItem(0);

        Intent edit = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEditorStarted(1);
        assertEquals(0, edit.getIntExtra("state", -1));
        assertEquals(Integer.parseInt(key), PowerSavingModeSetting.id);
    }

    @Test
    public void deleteRemovesTheCustomMode() {
        String key = addMode(new PowerSavingMode("Mine"));
        longPress(key);
        shadowOf(dialog()).clickOnItem(1);
        confirm();

        assertEquals(-1, position(key));
        assertEquals(3, countModes());
    }

    @Test
    public void resetLeavesTheThreeBuiltInModes() {
        addMode(new PowerSavingMode("Mine"));
        shadowOf(main).getOptionsMenu().performIdentifierAction(main.MENU_RESET, 0);
        confirm();

        assertEquals(3, countModes());
        assertEquals(4, PowerSavingStart.modeRows(main).size());
    }

    @Test
    public void autoCheckboxWritesTheSettingAndShowsItOnReopen() {
        click("mode_change_auto");
        assertEquals(1, Settings.System.getInt(resolver, "powersaving_auto_low_battery_status", -1));
        click("mode_change_auto");
        assertEquals(0, Settings.System.getInt(resolver, "powersaving_auto_low_battery_status", -1));

        Settings.System.putInt(resolver, "powersaving_auto_low_battery_status", 1);
        PowerSavingMain reopened = Robolectric.buildActivity(PowerSavingMain.class).setup().get();
        assertTrue(((CheckBoxPreference) reopened.findPreference("mode_change_auto")).isChecked());
    }

    @Test
    public void outsideChangesRecheckTheMatchingMode() {
        click("1");
        confirm();

        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
        idle();
        assertEquals("Current settings", checked());
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 26);
        idle();
        assertEquals("Longest standby", checked());

        main.getSystemService(WifiManager.class).setWifiEnabled(true);
        main.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING));
        idle();
        assertEquals("Current settings", checked());
    }

    @Test
    public void upClosesTheScreen() {
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(main.isFinishing());
    }

    @Test
    public void automaticBrightnessMatchesAModeStoredWithMinusOne() {
        click("2");
        confirm();
        assertEquals("Balance", checked());

        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
        idle();
        assertEquals("Balance", checked());
    }

    @Test
    public void theFirstMatchingModeIsChecked() {
        String twin = addMode(new PowerSavingMode("Twin", 26, 15000, false, false, false, true,
                true, false, false, false, false, false, false));
        click(twin);
        confirm();

        assertEquals("Twin enabled", ShadowToast.getTextOfLatestToast());
        assertEquals("Longest standby", checked());
    }
}
