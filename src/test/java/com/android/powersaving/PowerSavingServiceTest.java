/*
 * Checks the low-battery flow. PowerSavingMain starts PowerSavingService; the service listens for
 * battery broadcasts while the auto setting is on and starts PowerSavingAlert when the level
 * crosses its thresholds. The alert then applies or undoes a low-power profile and finishes. setUp
 * builds the main screen, takes the service intent it started and creates that service by hand.
 * battery() sends a level out of a scale of 100, and alert() runs the started alert and returns
 * its action: 0 to enter power saving, 1 to recover.
 */
package com.android.powersaving;

import static com.android.powersaving.Screens.click;
import static com.android.powersaving.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.preference.CheckBoxPreference;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PowerSavingServiceTest {
    private Application app;
    private ContentResolver resolver;

    /** Opens the main screen and runs the service that it started. */
    @Before
    public void setUp() {
        PowerSavingStart.setUpDevice();
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        Robolectric.buildActivity(PowerSavingMain.class).setup();
        // The main screen started the service during setup; its intent is taken here so the same
        // service can be built from it.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PowerSavingService.class.getName(), service.getComponent().getClassName());
        // Only onCreate runs; onStartCommand is never called in these tests.
        Robolectric.buildService(PowerSavingService.class, service).create();
    }

    private void battery(int level) {
        // Level 5 on scale 100 is 5%.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", 100));
        idle();
    }

    /** Runs the alert that the service started, if any, and returns its action. */
    private Integer alert() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Null when a broadcast started nothing, such as a repeat of the same low level.
        if (intent == null) {
            return null;
        }
        assertEquals(PowerSavingAlert.class.getName(), intent.getComponent().getClassName());
        // The alert does its work in onCreate and finishes at once, so create alone is enough.
        assertTrue(Robolectric.buildActivity(PowerSavingAlert.class, intent).create().get()
                .isFinishing());
        return intent.getIntExtra("action", -1);
    }

    private PowerSavingMain reopen() {
        return Robolectric.buildActivity(PowerSavingMain.class).setup().get();
    }

    private int setting(String name) {
        return Settings.System.getInt(resolver, name, -1);
    }

    @Test
    public void theServiceTurnsAutoOnAndAlertsOnLowAndRecoveredBattery() {
        // With the service created, the auto setting reads 1, and a freshly opened screen shows it
        // checked.
        assertEquals(1, setting("powersaving_auto_low_battery_status"));
        assertTrue(((CheckBoxPreference) reopen().findPreference("mode_change_auto")).isChecked());

        battery(5);
        assertEquals(Integer.valueOf(0), alert());
        // A second low reading while already saving power starts no alert. Only the rise to 50
        // starts recovery, action 1.
        battery(5);
        assertNull(alert());
        battery(50);
        assertEquals(Integer.valueOf(1), alert());
    }

    @Test
    public void levelsFromElevenToTwelveChangeNothing() {
        // 11 and 12 lie between the thresholds. 11 does not enter power saving, and 12 after a low
        // reading does not yet recover.
        battery(11);
        assertNull(alert());
        battery(5);
        alert();
        battery(12);
        assertNull(alert());
    }

    @Test
    public void autoTurnedOffStartsNoAlert() {
        // Unchecking the box writes 0, after which a low level starts no alert.
        click(reopen(), "mode_change_auto");
        idle();
        assertEquals(0, setting("powersaving_auto_low_battery_status"));

        battery(5);
        assertNull(alert());
    }

    @Test
    public void lowBatteryAppliesTheLowPowerProfile() {
        battery(5);
        alert();

        // The low-power profile: brightness 77 out of 255, a 30-second timeout, vibrate when
        // ringing on, haptic feedback off, and Wi-Fi, data, sound and Bluetooth off.
        assertEquals(77, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(30000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(1, setting(Settings.System.VIBRATE_WHEN_RINGING));
        assertEquals(0, setting(Settings.System.HAPTIC_FEEDBACK_ENABLED));
        PowerSavingMode now = PowerSavingAlert.getCurrentStates();
        assertFalse(now.isWifi() || now.isData() || now.isSound() || now.isBluetooth());
        assertEquals("Battery low: power saving is on, Wi-Fi and mobile data are off",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lowBatteryWithNetworkOffGivesThePlainWarning() {
        // With Wi-Fi already off, the toast leaves out the network part.
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        battery(5);
        alert();

        assertEquals("Battery low: power saving is on", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAlertWithoutExtrasEntersPowerSaving() {
        // An alert with no action extra enters power saving.
        Robolectric.buildActivity(PowerSavingAlert.class, new Intent(app, PowerSavingAlert.class))
                .create();

        assertEquals(77, setting(Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void recoveryRestoresTheSavedStateKeepingUserChanges() {
        // The state before entering has brightness 100, haptics on and Wi-Fi off. Wi-Fi is
        // switched on during power saving, and recovery brings back brightness and haptics but
        // leaves Wi-Fi on.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
        Settings.System.putInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        battery(5);
        alert();
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        battery(50);
        alert();

        assertEquals(100, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(1, setting(Settings.System.HAPTIC_FEEDBACK_ENABLED));
        assertTrue(PowerSavingAlert.getCurrentStates().isWifi());
        assertEquals("Battery recovered: the earlier settings are back",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recoveryWithNothingSavedAppliesNothing() {
        // Values equal to the profile and nothing saved: action 1 changes no setting and shows the
        // low-battery toast.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 77);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        Robolectric.buildActivity(PowerSavingAlert.class,
                new Intent(app, PowerSavingAlert.class).putExtra("action", 1)).create();

        assertEquals(77, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals("Battery low: power saving is on", ShadowToast.getTextOfLatestToast());
    }
}
