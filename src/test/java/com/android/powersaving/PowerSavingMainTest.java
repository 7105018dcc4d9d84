/*
 * Drives the main modes screen under Robolectric as a user would, and checks both what the screen
 * shows and what it writes. Each test starts from setUp, which prepares the simulated device and
 * builds a fully started PowerSavingMain. The tests then tap or long-press rows and open menu
 * items through Screens, confirm the dialog that appears, and read back system settings, stored
 * modes, toasts and the radio marks of the list. Modes stored straight through Screens.insert only
 * appear after a pause and resume, which is why addMode cycles the controller.
 */
package com.android.powersaving;

import static com.android.powersaving.Screens.click;
import static com.android.powersaving.Screens.confirm;
import static com.android.powersaving.Screens.dialog;
import static com.android.powersaving.Screens.idle;
import static com.android.powersaving.Screens.longPress;
import static com.android.powersaving.Screens.position;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PowerSavingMainTest {
    /**
     * Kept so tests can pause and resume the same activity; main is the instance it built.
     */
    private ActivityController<PowerSavingMain> controller;
    private PowerSavingMain main;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Runs before the activity is built, so the screen's first reads already find the settings
        // provider and telephony subscription.
        PowerSavingStart.setUpDevice();
        controller = Robolectric.buildActivity(PowerSavingMain.class).setup();
        main = controller.get();
        resolver = main.getContentResolver();
    }

    /**
     * Returns the title of the marked row. For example, "(x) Sleep: Airplane mode, sound off"
     * gives "Sleep": the title starts after the four-character mark and ends at the first colon.
     * Gives null when no row is marked.
     */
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
        String key = Screens.insert(main, mode) + "";
        // The list is rebuilt on resume, so the new row only shows after this cycle. idle lets the
        // queued main-thread work finish.
        controller.pause().resume();
        idle();
        return key;
    }

    private String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    private boolean blue(int id) {
        return ((TextView) dialog().findViewById(id)).getCurrentTextColor()
                == main.getColor(R.color.blue);
    }

    private void assertEditorStarted(int action) {
        // Consumes the next started activity, so two calls in a row check two separate starts.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PowerSavingModeSetting.class.getName(),
                started.intent.getComponent().getClassName());
        assertEquals(action, started.intent.getIntExtra("action", -1));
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
        // Key "1" is the first stored mode, Longest standby. The confirm dialog marks a setting
        // that will change in blue with wording such as "Will turn off", and shows one that stays,
        // like data already off, in the plain color.
        click(main, "1");
        assertEquals("Longest standby", shadowOf(dialog()).getTitle().toString());
        assertEquals("Will turn off", text(R.id.wifi));
        assertTrue(blue(R.id.wifi));
        assertEquals("Off", text(R.id.data));
        assertFalse(blue(R.id.data));
        assertEquals("10%", text(R.id.brightness));
        // The device here reports no NFC feature, and the NFC line is hidden.
        assertEquals(View.GONE, dialog().findViewById(R.id.nfc).getVisibility());

        confirm();

        // 26 out of the 0 to 255 brightness range is the "10%" the dialog showed, and 15000 ms is
        // a 15-second timeout.
        assertEquals(26, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(15000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.VIBRATE_WHEN_RINGING, 0));
        PowerSavingMode now = PowerSavingMain.getCurrentSettings();
        assertFalse(now.isWifi() || now.isData() || now.isBluetooth());
        assertTrue(now.isSound());
        // Switching records that a backup of the earlier settings exists, which is what enables
        // the restore entry.
        assertEquals(1, Settings.System.getInt(resolver, "powersaving_backup_mode_status", 0));
        assertTrue(main.findPreference("restore_mode").isEnabled());
        assertEquals("Longest standby enabled", ShadowToast.getTextOfLatestToast());
        assertEquals("Longest standby", checked());
    }

    @Test
    public void tappingTheCheckedModeShowsItsDetailsWithoutChange() {
        // mymode is the key of the current settings row, which is checked on start. Tapping it
        // shows a details dialog with no positive button instead of offering a switch.
        click(main, "mymode");
        assertEquals("Current settings", shadowOf(dialog()).getTitle().toString());
        assertEquals("On", text(R.id.wifi));
        assertFalse(blue(R.id.wifi));
        assertEquals(View.GONE,
                dialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

        dialog().dismiss();
        click(main, "1");
        confirm();
        // After the switch Longest standby is the checked row, so tapping it now shows its details
        // too.
        click(main, "1");
        assertEquals("Longest standby", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void restorePutsBackTheSettingsFromBeforeTheSwitch() {
        // Values that differ from Longest standby's 26 and 15000, so the restore can be seen to
        // bring them back.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        // Restore stays disabled until a switch has saved a backup.
        assertFalse(main.findPreference("restore_mode").isEnabled());
        click(main, "1");
        confirm();

        click(main, "restore_mode");
        confirm();

        assertEquals(100, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertTrue(PowerSavingMain.getCurrentSettings().isWifi());
    }

    @Test
    public void addModeEntryAndMenuOpenTheEditorForANewMode() {
        click(main, "add_mode");
        // The add_mode row and the MENU_ADD item must both start the editor with action 0, which
        // the editor opens as a new mode.
        assertEditorStarted(0);
        shadowOf(main).getOptionsMenu().performIdentifierAction(main.MENU_ADD, 0);
        assertEditorStarted(0);
    }

    @Test
    public void editACustomModeOpensTheEditorOnItsRow() {
        String key = addMode(new PowerSavingMode("Mine"));
        // Built-in modes and the current settings row open no context menu. Only a custom mode
        // offers Edit and Delete.
        assertNull(longPress(main, "1"));
        assertNull(longPress(main, "mymode"));
        assertEquals(Arrays.asList("Edit", "Delete"), longPress(main, key));

        shadowOf(dialog()).clickOnItem(0);

        // Peeked before assertEditorStarted consumes the same intent.
        Intent edit = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEditorStarted(1);
        assertEquals(0, edit.getIntExtra("state", -1));
        // The row id reaches the editor through the static field PowerSavingModeSetting.id, not
        // through an intent extra.
        assertEquals(Integer.parseInt(key), PowerSavingModeSetting.id);
    }

    @Test
    public void deleteRemovesTheCustomMode() {
        String key = addMode(new PowerSavingMode("Mine"));
        longPress(main, key);
        shadowOf(dialog()).clickOnItem(1);
        confirm();

        // Once deleted, the key matches no list row and the store holds only the three built-ins
        // again.
        assertEquals(-1, position(main, key));
        assertEquals(3, Screens.modes(main).size());
    }

    @Test
    public void resetLeavesTheThreeBuiltInModes() {
        addMode(new PowerSavingMode("Mine"));
        // Reset drops custom modes. Four list rows remain: the three built-ins plus the current
        // settings row.
        shadowOf(main).getOptionsMenu().performIdentifierAction(main.MENU_RESET, 0);
        confirm();

        assertEquals(3, Screens.modes(main).size());
        assertEquals(4, PowerSavingStart.modeRows(main).size());
    }

    @Test
    public void autoCheckboxWritesTheSettingAndShowsItOnReopen() {
        // Each click toggles the checkbox and writes 1 or 0 to the system setting that
        // PowerSavingService watches.
        click(main, "mode_change_auto");
        assertEquals(1, Settings.System.getInt(resolver, "powersaving_auto_low_battery_status", -1));
        click(main, "mode_change_auto");
        assertEquals(0, Settings.System.getInt(resolver, "powersaving_auto_low_battery_status", -1));

        // A new activity takes the checkbox state from the system setting, not from its own saved
        // state.
        Settings.System.putInt(resolver, "powersaving_auto_low_battery_status", 1);
        PowerSavingMain reopened = Robolectric.buildActivity(PowerSavingMain.class).setup().get();
        assertTrue(((CheckBoxPreference) reopened.findPreference("mode_change_auto")).isChecked());
    }

    @Test
    public void outsideChangesRecheckTheMatchingMode() {
        click(main, "1");
        confirm();

        // Moving brightness away from Longest standby's 26 leaves no mode matching, so the current
        // settings row takes the mark. Setting it back to 26 rechecks the mode.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
        idle();
        assertEquals("Current settings", checked());
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 26);
        idle();
        assertEquals("Longest standby", checked());

        // The Wi-Fi broadcast makes the screen recompute. With Wi-Fi on, Longest standby, which
        // has Wi-Fi off, no longer matches.
        main.getSystemService(WifiManager.class).setWifiEnabled(true);
        main.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING));
        idle();
        assertEquals("Current settings", checked());
    }

    @Test
    public void pauseClosesTheSettingsCursor() {
        // Reads private fields by name, so renaming mContentQueryMap or its mCursor breaks this
        // test.
        Cursor cursor = ReflectionHelpers.getField(
                ReflectionHelpers.getField(main, "mContentQueryMap"), "mCursor");
        controller.pause();
        assertTrue(cursor.isClosed());
    }

    @Test
    public void upClosesTheScreen() {
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(main.isFinishing());
    }

    @Test
    public void automaticBrightnessMatchesAModeStoredWithMinusOne() {
        // Balance shows as automatic brightness, and it stays checked when a manual value such as
        // 200 is written.
        click(main, "2");
        confirm();
        assertEquals("Balance", checked());

        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
        idle();
        assertEquals("Balance", checked());
    }

    @Test
    public void theFirstMatchingModeIsChecked() {
        // Twin holds Longest standby's values, 26 and 15000 among them. After switching, the toast
        // names Twin, but the mark goes to Longest standby, the first stored mode that matches.
        String twin = addMode(new PowerSavingMode("Twin", 26, 15000, false, false, false, true,
                true, false, false, false, false, false, false));
        click(main, twin);
        confirm();

        assertEquals("Twin enabled", ShadowToast.getTextOfLatestToast());
        assertEquals("Longest standby", checked());
    }
}
