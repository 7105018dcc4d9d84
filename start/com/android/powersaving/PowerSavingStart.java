/*
 * Starts the app in its host here, Robolectric: sets up the host's device, starts the activity
 * that the manifest names as launcher and prints the modes list as the screen shows it.
 * Run: mvn -q test -Dtest=PowerSavingStart
 */
package com.android.powersaving;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.SettingsProviderStub;

/**
 * Serves as a JUnit class, run to start the app, and also holds the device setup and row reader
 * that the other tests share.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerSavingStart {

    /**
     * What Robolectric's device lacks: a telephony subscription and the settings provider.
     */
    static void setUpDevice() {
        // Robolectric's application context, the same one the activities under test use.
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
        // Gives the default data subscription a telephony manager, so code that asks by that id
        // gets a working instance.
        shadowOf(telephonyManager).setTelephonyManagerForSubscriptionId(
                SubscriptionManager.getDefaultDataSubscriptionId(), telephonyManager);
        // Registers SettingsProviderStub under the settings authority, so Settings.System reads
        // and writes reach a provider.
        Robolectric.setupContentProvider(SettingsProviderStub.class, "settings");
    }

    /**
     * Each mode row of the list as "(x) title: summary", checked rows marked with x.
     */
    static List<String> modeRows(PreferenceActivity activity) {
        List<String> rows = new ArrayList<String>();
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds each row anew, so the marks come from the adapter's data rather than views
            // already on screen.
            View row = adapter.getView(i, null, list);
            RadioButton radio = (RadioButton) row.findViewById(R.id.radiobutton);
            // Entries without a radio button are skipped, so only mode rows are returned.
            if (radio != null) {
                rows.add((radio.isChecked() ? "(x) " : "( ) ")
                        + ((TextView) row.findViewById(R.id.modes_text)).getText() + ": "
                        + ((TextView) row.findViewById(R.id.modes_summary)).getText());
            }
        }
        return rows;
    }

    @Test
    public void start() throws Exception {
        setUpDevice();
        Context context = RuntimeEnvironment.getApplication();
        // The launcher activity is found through the package manager from the manifest, not named
        // here.
        Intent launch = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        // setup runs create, start and resume, so the list is filled before it is printed.
        Activity activity = Robolectric.buildActivity(Class.forName(
                launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        System.out.println(activity.getTitle());
        for (String row : modeRows((PreferenceActivity) activity)) {
            System.out.println(row);
        }
    }
}
