/*
 * Drives PowerSavingModeSetting, the editor for one mode, along the routes a user takes: the
 * add_mode row, or a custom mode's Edit entry on the main screen. The main screen only records the
 * editor's start intent, so startEditor pauses it and builds the editor from that same intent.
 * Saves go straight to the mode store, which the tests read back through Screens, and the main
 * list only shows them once it resumes. Preference dialogs are opened by click and answered
 * through their own buttons or items, with idle running the work they post.
 */
package com.android.powersaving;

import static com.android.powersaving.Screens.click;
import static com.android.powersaving.Screens.dialog;
import static com.android.powersaving.Screens.idle;
import static com.android.powersaving.Screens.longPress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.EditTextPreference;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PowerSavingModeSettingTest {
    private ActivityController<PowerSavingMain> mainController;
    private PowerSavingMain main;

    @Before
    public void setUp() {
        PowerSavingStart.setUpDevice();
        mainController = Robolectric.buildActivity(PowerSavingMain.class).setup();
        main = mainController.get();
    }

    /** The editor, started from the intent that the main screen sent. */
    private ActivityController<PowerSavingModeSetting> startEditor() {
        // Taking the intent consumes it, so each editor needs a fresh start from the main screen
        // first.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The main screen is paused as it would be behind the editor. Resuming it later rebuilds
        // its list from the store.
        mainController.pause();
        return Robolectric.buildActivity(PowerSavingModeSetting.class, intent).setup();
    }

    /** Edits a stored mode from its context menu. */
    private PowerSavingModeSetting edit(PowerSavingMode mode) {
        String key = Screens.insert(main, mode) + "";
        // The cycle lists the newly stored row so that it can be long-pressed.
        mainController.pause().resume();
        idle();
        return editRow(key);
    }

    /** Opens a listed mode's Edit from its context menu. */
    private PowerSavingModeSetting editRow(String key) {
        longPress(main, key);
        shadowOf(dialog()).clickOnItem(0);
        return startEditor().get();
    }

    private void setName(PowerSavingModeSetting editor, String name) {
        // Opens the name dialog first; the text goes into its field and is confirmed with the
        // positive button.
        click(editor, "name");
        ((EditTextPreference) editor.findPreference("name")).getEditText().setText(name);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void choose(PowerSavingModeSetting editor, String key, int item) {
        click(editor, key);
        shadowOf(dialog()).clickOnItem(item);
        // ListPreference posts its dismiss to the dialog's view, which Robolectric never runs.
        dialog().dismiss();
        idle();
    }

    @Test
    public void saveANewModeListsIt() {
        click(main, "add_mode");
        PowerSavingModeSetting editor = startEditor().get();
        assertEquals("New mode", ((EditTextPreference) editor.findPreference("name")).getText());
        // List preferences hold the stored numbers as strings, so "179" is saved as brightness
        // 179.
        assertEquals("179", editor.brightnessListPreference.getValue());
        assertEquals("15000", editor.timeoutListPreference.getValue());
        assertTrue(editor.dataBoxPreference.isChecked() && editor.soundBoxPreference.isChecked()
                && editor.vibrateBoxPreference.isChecked());
        assertFalse(editor.wifiBoxPreference.isChecked());
        // There is no NFC preference, because this device does not report the NFC feature.
        assertNull(editor.findPreference("nfc"));

        setName(editor, "Night");
        // Item 2 is the 30% entry, saved as 77, about 30% of 255.
        choose(editor, "brightness", 2);
        click(editor, "wifi");
        click(editor, "sync");
        editor.button_save.performClick();

        assertTrue(editor.isFinishing());
        mainController.resume();
        idle();
        // Custom modes carry the fixed summary "Custom mode". The new row follows the three
        // built-ins at list index 3 and takes row id 4.
        assertEquals("( ) Night: Custom mode", PowerSavingStart.modeRows(main).get(3));
        assertEquals(Arrays.asList("1 standby", "2 balance", "3 sleep", "4 Night"),
                Screens.modes(main));
        assertEquals(77, Screens.column(main, 4, "brightness"));
        assertEquals(15000, Screens.column(main, 4, "timeout"));
        // Wi-Fi and sync start unchecked, so one click each stores 1.
        assertEquals(1, Screens.column(main, 4, "wifi"));
        assertEquals(1, Screens.column(main, 4, "sync"));
    }

    @Test
    public void listSummariesShowTheChoice() {
        click(main, "add_mode");
        PowerSavingModeSetting editor = startEditor().get();

        choose(editor, "brightness", 2);
        assertEquals("Brightness 30%", editor.brightnessListPreference.getSummary());
        // Item 0 is the automatic entry, whose summary has no percentage.
        choose(editor, "brightness", 0);
        assertEquals("Automatic", editor.brightnessListPreference.getSummary());
        choose(editor, "timeout", 1);
        // Timeout item 1 is the 30-second choice.
        assertEquals("Screen off after 30 seconds", editor.timeoutListPreference.getSummary());
    }

    @Test
    public void editLoadsTheStoredRowAndSaveUpdatesIt() {
        // With the NFC feature reported, the editor adds the NFC checkbox, loaded unchecked from
        // the stored row.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        PowerSavingModeSetting editor = edit(new PowerSavingMode("Mine", 77, 30000, false, false,
                false, true, true, true, false, false, false, false, false));
        assertEquals("Mine", ((EditTextPreference) editor.findPreference("name")).getText());
        assertEquals("77", editor.brightnessListPreference.getValue());
        assertTrue(editor.bluetoothBoxPreference.isChecked());
        assertFalse(editor.nfcBoxPreference.isChecked());

        click(editor, "nfc");
        click(editor, "sync");
        editor.button_save.performClick();

        assertTrue(editor.isFinishing());
        assertEquals(Arrays.asList("1 standby", "2 balance", "3 sleep", "4 Mine"),
                Screens.modes(main));
        assertEquals(1, Screens.column(main, 4, "nfc"));
        assertEquals(1, Screens.column(main, 4, "bluetooth"));
        assertEquals(1, Screens.column(main, 4, "sync"));

        mainController.resume();
        // Reopening the edit shows the saved sync value, so loading and saving agree on that
        // column.
        assertTrue(editRow("4").syncBoxPreference.isChecked());
    }

    @Test
    public void editTheActiveModeSavesTheCurrentSettingsAsANewMode() {
        // Stored as Mine, the device's present state matches that row, which becomes the active
        // mode. Its Edit then opens a blank new mode, and saving adds row 5 while Mine stays as it
        // was.
        PowerSavingMode current = PowerSavingMain.getCurrentSettings();
        current.setModeName("Mine");
        PowerSavingModeSetting editor = edit(current);
        assertEquals("New mode", ((EditTextPreference) editor.findPreference("name")).getText());

        setName(editor, "Copy");
        editor.button_save.performClick();

        assertEquals(Arrays.asList("1 standby", "2 balance", "3 sleep", "4 Mine", "5 Copy"),
                Screens.modes(main));
    }

    @Test
    public void anIntentWithoutExtrasOpensANewMode() {
        // With no action or state extras the editor opens as a new mode.
        PowerSavingModeSetting editor = Robolectric.buildActivity(PowerSavingModeSetting.class,
                new Intent(main, PowerSavingModeSetting.class)).setup().get();
        assertEquals("New mode", ((EditTextPreference) editor.findPreference("name")).getText());
    }

    @Test
    public void anEmptyNameKeepsTheEditorOpen() {
        click(main, "add_mode");
        PowerSavingModeSetting editor = startEditor().get();
        // A name that is blank after trimming counts as empty. Saving then shows a toast, keeps
        // the editor open and stores nothing.
        setName(editor, "  ");
        editor.button_save.performClick();

        assertEquals("The name can't be empty", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals(3, Screens.modes(main).size());
    }

    @Test
    public void cancelAndUpLeaveWithoutSaving() {
        click(main, "add_mode");
        PowerSavingModeSetting editor = startEditor().get();
        // Cancel and the Up item both finish without writing, so the store still holds only the
        // three built-ins.
        editor.button_cancel.performClick();
        assertTrue(editor.isFinishing());

        mainController.resume();
        click(main, "add_mode");
        editor = startEditor().get();
        shadowOf(editor).clickMenuItem(android.R.id.home);
        assertTrue(editor.isFinishing());
        assertEquals(3, Screens.modes(main).size());
    }

    @Test
    public void anEditedNameSurvivesRecreation() {
        click(main, "add_mode");
        ActivityController<PowerSavingModeSetting> controller = startEditor();
        setName(controller.get(), "Night");

        // recreate goes through saving and restoring the instance state, so the typed name must
        // come back rather than the default.
        controller.recreate();

        assertEquals("Night",
                ((EditTextPreference) controller.get().findPreference("name")).getText());
    }
}
