/*
 * Shows power-saving modes stored in a database, each a set of brightness, timeout and radio,
 * sound, sync and feedback values, and applies a chosen one to the device. Every refresh runs
 * updatePreferenceScreen, which reads live state through getCurrentSettings, rebuilds the mode
 * list in getAllModes and checks the mode matching live state, or a current-mode entry if none
 * matches. Tapping a mode opens a details dialog that compares it with live state; confirming
 * backs live state up to shared preferences and then applies the mode. Observers and a receiver
 * registered in onResume and removed in onPause trigger refreshes on device changes.
 */
package com.android.powersaving;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentQueryMap;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements DialogInterface.OnClickListener so the positive buttons of the dialogs built in
 * onCreateDialog all route to onClick, which branches on the id of the dialog last prepared.
 */
public class PowerSavingMain extends PreferenceActivity implements
		DialogInterface.OnClickListener {
	/**
	 * Static so the static getCurrentSettings can read device state; getService fills these during
	 * onCreate, so getCurrentSettings must not run before that.
	 */
	private static AudioManager mAudioManager = null;
	private static ConnectivityManager mConnectivityManager = null;
	private static WifiManager mWifiManager = null;
	private static BluetoothAdapter mBluetoothAdapter = null;
	private static NfcManager mNfcmanager = null;
	private static NfcAdapter mNfcAdapter = null;
	/**
	 * Assigned to the activity at the very start of onCreate; getCurrentSettings, displayToast and
	 * the saved-id helpers all read through it.
	 */
	private static Context mContext = null;
	private Preference mAddModePreference;
	private Preference mRestoreModePreference;
	private CheckBoxPreference mAutoModeLowBatteryPreference;
	/**
	 * Snapshot of live device settings from getCurrentSettings, replaced on every fillModesList;
	 * getAllModes sets its name to the matched mode's name or to the current-mode label.
	 */
	private PowerSavingMode mPowerSavingModeCur = new PowerSavingMode(); // current
																			// mode
	private PowerSavingMode mPowerSavingModeSel = new PowerSavingMode(); // selected
																			// mode
	private List<PowerSavingMode> mPowerSavingModeList = new ArrayList<PowerSavingMode>(); // mode
																							// list
																							// from
																							// db
	private List<PowerSavingModePerference> mModePrefList = new ArrayList<PowerSavingModePerference>(); // mode
																										// list
																										// from
																										// db
	private String mPerfActiveKey; // key active mode
	private PreferenceCategory mModeParent;
	/**
	 * Number of database rows in the last getAllModes pass; the match loop stops at it, so the
	 * current-mode entry appended afterwards is never compared.
	 */
	private int savedModeNum;
	int selectModeId = 0;
	/**
	 * Opened lazily by fillModesList or applyMode, then closed and set to null in onPause; the
	 * next refresh or applyMode reopens it.
	 */
	PowerSavingDataBaseAdapter mDataBaseAdapter = null;
	final int MENU_ADD = Menu.FIRST;
	final int MENU_RESET = Menu.FIRST + 1;
	private PowerSavingModePerference mPref;
	/**
	 * Id of the dialog last passed to onPrepareDialog; onClick uses it to decide what a positive
	 * button means, since every dialog shares one listener.
	 */
	private int mCurrentDialogId = 0;
	/**
	 * Live view of the secure location-providers row, created anew on each onResume and closed in
	 * onPause.
	 */
	private ContentQueryMap mContentQueryMap;

	private Observer mSettingsObserver;
	/**
	 * Request codes for startActivityForResult: editing an existing mode versus creating a new
	 * one.
	 */
	private final int CODE_REQUEST_SETTING = 1;
	private final int CODE_REQUEST_NEW_MODE = 2;
	private final int MAX_VOLUME = 0;
	private final int DEFAULT_VOLUME = 1;
	private final int ZERO_VOLUME = 2;

	/**
	 * The managed-dialog mechanism calls this once per id and caches the result, so the titles and
	 * rows for ids 4 and 5 are refreshed in onPrepareDialog on each showing. Ids are 2 reset, 3
	 * delete, 4 details of another mode with a Change button, 5 details of the active mode with
	 * Cancel only, and 6 restore backup. Positive buttons go to onClick; any other id returns
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case 4: // mode details
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.dialog_detail_list, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(
							PowerSavingUtils.getShowModeName(mContext,
									mPowerSavingModeSel.getModeName()))
					.setView(view).setPositiveButton(R.string.change, this)
					.setNegativeButton(R.string.cancel, null).create();
			break;
		case 5: // current mode details
			LayoutInflater inflaterCur = LayoutInflater.from(this);
			View viewCur = inflaterCur
					.inflate(R.layout.dialog_detail_list, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(
							PowerSavingUtils.getShowModeName(mContext,
									mPowerSavingModeSel.getModeName()))
					.setView(viewCur).setNegativeButton(R.string.cancel, null)
					.create();
			break;
		case 3: // delete
			dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.deleteConfirmation)
					.setPositiveButton(R.string.ok, this)
					.setNegativeButton(R.string.cancel, null).create();
			break;
		case 2: // reset
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_reset_title)
					.setMessage(R.string.dialog_reset_message)
					.setPositiveButton(R.string.ok, this)
					.setNegativeButton(R.string.cancel, null).create();
			break;
		case 6: // restore mode
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.restore_mode_name)
					.setMessage(R.string.mode_restore_detail)
					.setPositiveButton(R.string.ok, this)
					.setNegativeButton(R.string.cancel, null).create();
			break;
		}

		return dialog;
	}

	/**
	 * MENU_ADD opens the mode editor for a new mode; MENU_RESET asks for confirmation through
	 * dialog 2.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ADD, 0, R.string.setting_title);
		menu.add(0, MENU_RESET, 0, R.string.dialog_reset_title);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("PowerSavingMain", "onOptionsItemSelecteditem.getItemId()"
				+ item.getItemId());

		switch (item.getItemId()) {
		case MENU_ADD:
			Intent intent = new Intent(this, PowerSavingModeSetting.class);
			// Action 0 tells the editor to create a mode; the context-menu edit path passes 1
			// instead.
			intent.putExtra("action", 0);
			startActivityForResult(intent, CODE_REQUEST_NEW_MODE);
			break;
		case MENU_RESET:
			showDialog(2);
			break;
		// The action-bar home button enabled in onCreate simply closes this screen.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs before every showing, so it records the id in mCurrentDialogId for onClick and redraws
	 * ids 4 and 5 from mPowerSavingModeSel compared with mPowerSavingModeCur. For id 5,
	 * mPowerSavingModeSel is the same object as mPowerSavingModeCur, so every row comes out white
	 * with its plain on or off summary.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		AlertDialog eDialog;

		eDialog = (AlertDialog) dialog;
		mCurrentDialogId = id;
		switch (id) {
		case 4:
		case 5:
			// set dialog title
			eDialog.setTitle(PowerSavingUtils.getShowModeName(mContext,
					mPowerSavingModeSel.getModeName()));
			// set dialog settings
			TextView Vbrightness = (TextView) eDialog
					.findViewById(R.id.brightness);
			TextView Vtimeout = (TextView) eDialog.findViewById(R.id.timeout);
			TextView Vairplane = (TextView) eDialog.findViewById(R.id.airplane);
			TextView Vwifi = (TextView) eDialog.findViewById(R.id.wifi);
			TextView Vdata = (TextView) eDialog.findViewById(R.id.data);
			TextView Vsound = (TextView) eDialog.findViewById(R.id.sound);
			TextView Vvibrate = (TextView) eDialog.findViewById(R.id.vibrate);
			TextView Vbluetooth = (TextView) eDialog
					.findViewById(R.id.bluetooth);
			TextView Vgpslocation = (TextView) eDialog.findViewById(R.id.gps);
			TextView Vsync = (TextView) eDialog.findViewById(R.id.sync);
			TextView Vhapticfeedback = (TextView) eDialog
					.findViewById(R.id.hapticfeedback);
			TextView VDtmftone = (TextView) eDialog.findViewById(R.id.dtmftone);
			TextView Vnfc = (TextView) eDialog.findViewById(R.id.nfc);
			int brightness;
			brightness = mPowerSavingModeSel.getBrightness();
			// A negative brightness marks automatic mode. Otherwise the 0 to 255 level is shown as
			// a percentage with integer division, e.g. 179 * 100 / 255 = 70%.
			if (brightness < 0) {
				Vbrightness.setText(R.string.mode_brightness_auto);
			} else {
				String brightnessString = String.valueOf(brightness * 100 / 255)
						+ "%";
				Vbrightness.setText(brightnessString);
			}
			Vbrightness.setTextColor(mContext.getResources().getColor(
					R.color.white));
			// A row turns blue when applying the selection would change that value; the same
			// white-or-blue rule repeats for every row below, and toggles that differ read
			// will-turn-on or will-turn-off instead of on or off.
			if (brightness != mPowerSavingModeCur.getBrightness()) {
				Vbrightness.setTextColor(mContext.getResources().getColor(
						R.color.blue));
			}

			int timeout = mPowerSavingModeSel.getTimeout();
			String timeoutString = "";

			// A negative timeout shows never; under one minute shows whole seconds, otherwise
			// whole minutes, truncated: 15000 gives 15 seconds, 90000 gives 1 minute, 120000 gives
			// 2 minutes.
			if (timeout < 0) {
				Vtimeout.setText(R.string.mode_timeout_never);
			} else if (60 * 1000 > timeout) {
				timeoutString = String.valueOf(timeout / 1000)
						+ getString(R.string.mode_timeout_second);
				Vtimeout.setText(timeoutString);
			} else {
				timeoutString = String.valueOf(timeout / 60000)
						+ getString(R.string.mode_timeout_minute);
				Vtimeout.setText(timeoutString);
			}
			Vtimeout.setTextColor(mContext.getResources().getColor(
					R.color.white));
			if (timeout != mPowerSavingModeCur.getTimeout()) {
				Vtimeout.setTextColor(mContext.getResources().getColor(
						R.color.blue));
			}

			// airplane
			if (mPowerSavingModeSel.isAirplane() == mPowerSavingModeCur
					.isAirplane()) {
				if (mPowerSavingModeSel.isAirplane()) {
					Vairplane.setText(R.string.summaryOn);
				} else {
					Vairplane.setText(R.string.summaryOff);
				}
				Vairplane.setTextColor(mContext.getResources().getColor(
						R.color.white));
			} else {
				if (mPowerSavingModeSel.isAirplane()) {
					Vairplane.setText(R.string.mode_change_will_turn_on);
				} else {
					Vairplane.setText(R.string.mode_change_will_turn_off);
				}
				Vairplane.setTextColor(mContext.getResources().getColor(
						R.color.blue));
			}

			// Wi-Fi
			if (mPowerSavingModeSel.isWifi() == mPowerSavingModeCur.isWifi()) {
				if (mPowerSavingModeSel.isWifi()) {
					Vwifi.setText(R.string.summaryOn);
				} else {
					Vwifi.setText(R.string.summaryOff);
				}
				Vwifi.setTextColor(mContext.getResources()
						.getColor(R.color.white));
			} else {
				if (mPowerSavingModeSel.isWifi()) {
					Vwifi.setText(R.string.mode_change_will_turn_on);
				} else {
					Vwifi.setText(R.string.mode_change_will_turn_off);
				}
				Vwifi.setTextColor(mContext.getResources().getColor(
						R.color.blue));
			}

			// Data connection
			if (mPowerSavingModeSel.isData() == mPowerSavingModeCur.isData()) {
				if (mPowerSavingModeSel.isData()) {
					Vdata.setText(R.string.summaryOn);
				} else {
					Vdata.setText(R.string.summaryOff);
				}
				Vdata.setTextColor(mContext.getResources()
						.getColor(R.color.white));
			} else {
				if (mPowerSavingModeSel.isData()) {
					Vdata.setText(R.string.mode_change_will_turn_on);
				} else {
					Vdata.setText(R.string.mode_change_will_turn_off);
				}
				Vdata.setTextColor(mContext.getResources()
						.getColor(R.color.blue));
			}

			// sound && vibrate
			if (mPowerSavingModeSel.isSound() == mPowerSavingModeCur.isSound()) {
				if (mPowerSavingModeSel.isSound()) {
					Vsound.setText(R.string.summaryOn);
				} else {
					Vsound.setText(R.string.summaryOff);
				}
				Vsound.setTextColor(mContext.getResources().getColor(
						R.color.white));
			} else {
				if (mPowerSavingModeSel.isSound()) {
					Vsound.setText(R.string.mode_change_will_turn_on);
				} else {
					Vsound.setText(R.string.mode_change_will_turn_off);
				}
				Vsound.setTextColor(mContext.getResources().getColor(
						R.color.blue));
			}

			if (mPowerSavingModeSel.isVibrate() == mPowerSavingModeCur
					.isVibrate()) {
				if (mPowerSavingModeSel.isVibrate()) {
					Vvibrate.setText(R.string.summaryOn);
				} else {
					Vvibrate.setText(R.string.summaryOff);
				}
				Vvibrate.setTextColor(mContext.getResources().getColor(
						R.color.white));
			} else {
				if (mPowerSavingModeSel.isVibrate()) {
					Vvibrate.setText(R.string.mode_change_will_turn_on);
				} else {
					Vvibrate.setText(R.string.mode_change_will_turn_off);
				}
				Vvibrate.setTextColor(mContext.getResources().getColor(
						R.color.blue));
			}

			// Bluetooth
			if (mPowerSavingModeSel.isBluetooth() == mPowerSavingModeCur
					.isBluetooth()) {
				if (mPowerSavingModeSel.isBluetooth()) {
					Vbluetooth.setText(R.string.summaryOn);
				} else {
					Vbluetooth.setText(R.string.summaryOff);
				}
				Vbluetooth.setTextColor(mContext.getResources().getColor(
						R.color.white));
			} else {
				if (mPowerSavingModeSel.isBluetooth()) {
					Vbluetooth.setText(R.string.mode_change_will_turn_on);
				} else {
					Vbluetooth.setText(R.string.mode_change_will_turn_off);
				}
				Vbluetooth.setTextColor(mContext.getResources().getColor(
						R.color.blue));
			}

			// gps
			if (mPowerSavingModeSel.isGpsLocation() == mPowerSavingModeCur
					.isGpsLocation()) {
				if (mPowerSavingModeSel.isGpsLocation()) {
					Vgpslocation.setText(R.string.summaryOn);
				} else {
					Vgpslocation.setText(R.string.summaryOff);
				}
				Vgpslocation.setTextColor(mContext.getResources().getColor(
						R.color.white));
			} else {
				if (mPowerSavingModeSel.isGpsLocation()) {
					Vgpslocation.setText(R.string.mode_change_will_turn_on);
				} else {
					Vgpslocation.setText(R.string.mode_change_will_turn_off);
				}
				Vgpslocation.setTextColor(mContext.getResources().getColor(
						R.color.blue));
			}

			// sync
			if (mPowerSavingModeSel.isSync() == mPowerSavingModeCur.isSync()) {
				if (mPowerSavingModeSel.isSync()) {
					Vsync.setText(R.string.summaryOn);
				} else {
					Vsync.setText(R.string.summaryOff);
				}
				Vsync.setTextColor(mContext.getResources().getColor(
						R.color.white));
			} else {
				if (mPowerSavingModeSel.isSync()) {
					Vsync.setText(R.string.mode_change_will_turn_on);
				} else {
					Vsync.setText(R.string.mode_change_will_turn_off);
				}
				Vsync.setTextColor(mContext.getResources().getColor(
						R.color.blue));
			}

			// hapticfeedback
			if (mPowerSavingModeSel.isHapticFeedback() == mPowerSavingModeCur
					.isHapticFeedback()) {
				if (mPowerSavingModeSel.isHapticFeedback()) {
					Vhapticfeedback.setText(R.string.summaryOn);
				} else {
					Vhapticfeedback.setText(R.string.summaryOff);
				}
				Vhapticfeedback.setTextColor(mContext.getResources().getColor(
						R.color.white));
			} else {
				if (mPowerSavingModeSel.isHapticFeedback()) {
					Vhapticfeedback.setText(R.string.mode_change_will_turn_on);
				} else {
					Vhapticfeedback.setText(R.string.mode_change_will_turn_off);
				}
				Vhapticfeedback.setTextColor(mContext.getResources().getColor(
						R.color.blue));
			}

			// dtmftone
			if (mPowerSavingModeSel.isDtmftone() == mPowerSavingModeCur
					.isDtmftone()) {
				if (mPowerSavingModeSel.isDtmftone()) {
					VDtmftone.setText(R.string.summaryOn);
				} else {
					VDtmftone.setText(R.string.summaryOff);
				}
				VDtmftone.setTextColor(mContext.getResources().getColor(
						R.color.white));
			} else {
				if (mPowerSavingModeSel.isDtmftone()) {
					VDtmftone.setText(R.string.mode_change_will_turn_on);
				} else {
					VDtmftone.setText(R.string.mode_change_will_turn_off);
				}
				VDtmftone.setTextColor(mContext.getResources().getColor(
						R.color.blue));
			}

			// nfc
			boolean hasFeature = getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_NFC);
			// Devices without the NFC feature hide both the NFC title row and its value row.
			if (hasFeature) {
				if (mPowerSavingModeSel.isNfc() == mPowerSavingModeCur.isNfc()) {
					if (mPowerSavingModeSel.isNfc()) {
						Vnfc.setText(R.string.summaryOn);
					} else {
						Vnfc.setText(R.string.summaryOff);
					}
					Vnfc.setTextColor(mContext.getResources().getColor(
							R.color.white));
				} else {
					if (mPowerSavingModeSel.isNfc()) {
						Vnfc.setText(R.string.mode_change_will_turn_on);
					} else {
						Vnfc.setText(R.string.mode_change_will_turn_off);
					}
					Vnfc.setTextColor(mContext.getResources().getColor(
							R.color.blue));
				}
			} else {
				TextView NFCTitle = (TextView) eDialog
						.findViewById(R.id.nfctitle);
				NFCTitle.setVisibility(View.GONE);
				Vnfc.setVisibility(View.GONE);
			}
			break;
		}
		return;
	}

	/**
	 * Offers no menu for the first three list entries or the current-mode entry keyed mymode, Edit
	 * only for the active mode, and Edit plus Delete for other entries whose numeric key is 3 or
	 * more. The mymode test comes before parseInt, so parseInt only sees numeric keys. Indexing
	 * mPowerSavingModeList by 0, 1 and 2 relies on getAllModes having built at least three
	 * entries.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Preference preference = (Preference) getPreferenceScreen()
				.getRootAdapter().getItem(info.position);

		if (preference instanceof PowerSavingModePerference) {
			String key = preference.getKey();

			if (key.equals(mPowerSavingModeList.get(0).getId() + "")
					|| key.equals(mPowerSavingModeList.get(1).getId() + "")
					|| key.equals(mPowerSavingModeList.get(2).getId() + "")
					|| key.equals("mymode")) {
				return;
			} else if (mPerfActiveKey.equals(key)) {
				menu.add(0, 0, 0, getString(R.string.edit));
			} else if ((Integer.parseInt(key)) >= 3) {
				menu.add(0, 0, 0, getString(R.string.edit));
				menu.add(0, 1, 0, getString(R.string.delete));
			}
		}
	}

	/**
	 * Both items hand the chosen mode id to the editor through the static
	 * PowerSavingModeSetting.id. Edit sends action 1, with state -1 when the mode is the active
	 * one, else 0. Delete only stores the id and opens confirmation dialog 3; onClick later
	 * deletes by reading that same static field, so nothing may overwrite it in between.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = false;
		Intent intent = null;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		Preference preference = (Preference) getPreferenceScreen()
				.getRootAdapter().getItem(info.position);

		if (preference instanceof PowerSavingModePerference) {
			mPref = (PowerSavingModePerference) preference;

			switch (item.getItemId()) {
			case 0: // Edit

				PowerSavingModeSetting.id = Integer.parseInt(preference
						.getKey());
				intent = new Intent(this, PowerSavingModeSetting.class);
				intent.putExtra("action", 1);
				if (mPerfActiveKey.equals(mPref.getKey())) {
					intent.putExtra("state", -1);
				} else {
					intent.putExtra("state", 0);
				}

				startActivityForResult(intent, CODE_REQUEST_SETTING);
				result = true;
				break;
			case 1: // Delete
				PowerSavingModeSetting.id = Integer.parseInt(preference
						.getKey());
				showDialog(3);
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Only positive buttons act. Because every dialog shares this listener, the branch is chosen
	 * by mCurrentDialogId, which onPrepareDialog set when that dialog was last shown.
	 */
	public void onClick(DialogInterface dialog, int which) {
		Log.d("PowerSavingMain", "onClickonClick" + which);
		if (which != DialogInterface.BUTTON_POSITIVE) {
			return;
		}

		switch (mCurrentDialogId) {
		case 3:
			// A failed delete is only logged; the list is still rebuilt from the database either
			// way.
			if (!mDataBaseAdapter.deleteMode(PowerSavingModeSetting.id)) {
				Log.d("PowerSavingMain", "Delete Failure");
			}
			getAllModes();
			updatePreferenceScreen();
			break;
		// Reset passes false so previously stored defaults are read rather than overwritten, then
		// re-reads live state before rebuilding so the active mark is recomputed against the new
		// rows.
		case 2:
			// restore to default settings
			this.resetModeDataBase(false);
			// clear
			mPowerSavingModeCur = getCurrentSettings();
			getAllModes();
			updatePreferenceScreen();
			break;
		// Before switching, live settings go to the backup preferences and the system flag
		// powersaving_backup_mode_status is set to 1, which onResume reads to enable the restore
		// entry. Live state is re-read after applyMode, so the list marks the new mode if every
		// value now matches.
		case 4:
			// save current settings to sharedPreferences for restore
			saveStateSettings(getCurrentSettings());
			Settings.System.putInt(getContentResolver(),
					"powersaving_backup_mode_status", 1);
			if (!mRestoreModePreference.isEnabled()) {
				mRestoreModePreference.setEnabled(true);
			}
			// applied new settings
			applyMode(mPowerSavingModeSel.getId());
			// clear
			mPowerSavingModeCur = getCurrentSettings();
			getAllModes();
			updatePreferenceScreen();
			break;
		// Restore applies the saved backup through applySettings, which does nothing when the
		// stored brightness and timeout are both 0.
		case 6:
			// restore pre-save settings
			applySettings(readStateSettings());
			break;
		default:
			Log.d("PowerSavingMain", "unrecongnized dialog id is" + mCurrentDialogId);
		}
	}

	/**
	 * Fills the static managers. BluetoothAdapter.getDefaultAdapter and
	 * NfcManager.getDefaultAdapter return null on hardware without that radio, and the setters and
	 * getCurrentSettings check for that before use.
	 */
	private void getService() {
		mAudioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		mConnectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		mWifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		mNfcmanager = (NfcManager) this.getSystemService(Context.NFC_SERVICE);
		mNfcAdapter = mNfcmanager.getDefaultAdapter();

	}

	/**
	 * mContext is assigned before anything else because the static helpers read it. The
	 * low-battery checkbox mirrors the system integer powersaving_auto_low_battery_status: it
	 * starts from the stored value, where a missing value counts as 0, and each change writes 1 or
	 * 0 back. Ends by starting PowerSavingService.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.powersaving_settings);
		mModeParent = (PreferenceCategory) findPreference("Powersavingmode");
		mRestoreModePreference = findPreference("restore_mode");
		mAddModePreference = findPreference("add_mode");

		mAutoModeLowBatteryPreference = (CheckBoxPreference) findPreference("mode_change_auto");
		mAutoModeLowBatteryPreference
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						Log.d("PowerSavingMain","onPreferenceChange newValue:" + newValue);
						// Returning true lets the checkbox keep its new state once the system
						// value has been written.
						if ((Boolean) newValue) {
							Settings.System
									.putInt(getContentResolver(),
											"powersaving_auto_low_battery_status",
											1);
						} else {
							Settings.System
									.putInt(getContentResolver(),
											"powersaving_auto_low_battery_status",
											0);
						}
						return true;
					}
				});
		if (Settings.System.getInt(getContentResolver(),
				"powersaving_auto_low_battery_status",
				0) == 0) {
			mAutoModeLowBatteryPreference.setChecked(false);
		} else {
			mAutoModeLowBatteryPreference.setChecked(true);
		}
		// Must come before the first getCurrentSettings call, which happens in onResume through
		// updatePreferenceScreen.
		getService();
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		startService(new Intent(this, PowerSavingService.class));
	}

	/**
	 * Undoes what onResume and fillModesList set up: closes the database and clears the reference
	 * so the next refresh reopens it, detaches the location observer and closes its query map,
	 * then unregisters the content observer and the broadcast receiver. onResume registers these
	 * again each time, so the two methods must stay paired.
	 */
	@Override
	protected void onPause() {
		if (mDataBaseAdapter != null) {
			mDataBaseAdapter.closeDataBase();
			mDataBaseAdapter = null;
		}

		super.onPause();
		// mSettingsObserver stays non-null after the first onResume, while the query map it
		// watches is replaced on each resume.
		if (mSettingsObserver != null) {
			mContentQueryMap.deleteObserver(mSettingsObserver);
			mContentQueryMap.close();
		}

		this.getContentResolver().unregisterContentObserver(mMyModeObserver);
		unregisterReceiver(mMyBroadcastReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Reached on every refresh. A negative saved selection id means the database has never been
	 * seeded, so the built-in modes are written with current brightness and timeout stored as
	 * defaults, and the selection is set to 1. Live settings are then re-read before getAllModes,
	 * because getAllModes matches rows against mPowerSavingModeCur.
	 */
	private void fillModesList() {

		if (mDataBaseAdapter == null) {
			mDataBaseAdapter = new PowerSavingDataBaseAdapter(this);
			mDataBaseAdapter.openDataBase();
		}

		if (getSelectedId() < 0) {
			// first time using powersaving
			// set default values
			this.resetModeDataBase(true);
			this.setSelectedId(1);
		}

		mPowerSavingModeCur = getCurrentSettings();
		getAllModes();
	}

	/**
	 * Builds the list first, enables the restore entry only when the system flag
	 * powersaving_backup_mode_status is 1, and registers the refresh triggers that onPause
	 * removes: a content observer on brightness, brightness mode, screen timeout, airplane mode,
	 * vibrate, haptic and DTMF settings; a ContentQueryMap on the secure location-providers row;
	 * and a receiver for Wi-Fi, Bluetooth, data, ringer, sync and, when an NFC adapter exists, NFC
	 * state changes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updatePreferenceScreen();
		boolean isRestoreModeEnabled = Settings.System.getInt(
				getContentResolver(),
				"powersaving_backup_mode_status",
				0) == 1;
		Log.d("PowerSavingMain","isRestoreModeEnabled:" + isRestoreModeEnabled);
		mRestoreModePreference.setEnabled(isRestoreModeEnabled);
		// Long presses on list rows are then handled by onCreateContextMenu.
		registerForContextMenu(getListView());
		this.getContentResolver().registerContentObserver(
				Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),
				true, mMyModeObserver);
		this.getContentResolver().registerContentObserver(
				Settings.System
						.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE),
				true, mMyModeObserver);
		this.getContentResolver().registerContentObserver(
				Settings.System.getUriFor(Settings.System.SCREEN_OFF_TIMEOUT),
				true, mMyModeObserver);
		this.getContentResolver().registerContentObserver(
				Settings.Global.getUriFor(Settings.Global.AIRPLANE_MODE_ON),
				true, mMyModeObserver);
		this.getContentResolver().registerContentObserver(
				Settings.System.getUriFor(Settings.System.VIBRATE_WHEN_RINGING),
				true, mMyModeObserver);
		this.getContentResolver()
				.registerContentObserver(
						Settings.System
								.getUriFor(Settings.System.HAPTIC_FEEDBACK_ENABLED),
						true, mMyModeObserver);
		this.getContentResolver().registerContentObserver(
				Settings.System.getUriFor(Settings.System.DTMF_TONE_WHEN_DIALING), true,
				mMyModeObserver);

		Cursor settingsCursor = getContentResolver().query(
				Settings.Secure.CONTENT_URI, null, "(" + Settings.System.NAME
						+ "=?)",
				new String[] { Settings.Secure.LOCATION_PROVIDERS_ALLOWED },
				null);
		// With keepUpdated true, the map requeries when the row changes and notifies its
		// observers, which rebuild the screen.
		mContentQueryMap = new ContentQueryMap(settingsCursor,
				Settings.System.NAME, true, null);
		if (mSettingsObserver == null) {
			mSettingsObserver = new Observer() {
				public void update(Observable o, Object arg) {
					updatePreferenceScreen();
				}
			};
		}
		mContentQueryMap.addObserver(mSettingsObserver);
		mIntentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mIntentFilter
				.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		mIntentFilter
				.addAction("android.intent.action.ANY_DATA_STATE");
		mIntentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		mIntentFilter
				.addAction("com.android.sync.SYNC_CONN_STATUS_CHANGED");
		if (mNfcAdapter != null) {
			mIntentFilter.addAction(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
		}

		registerReceiver(mMyBroadcastReceiver, mIntentFilter);

	}

	/**
	 * Central refresh used by resume, dialog actions, the observers and the receiver. It re-reads
	 * the database and live state through fillModesList, replaces every child of the mode category
	 * with the freshly built preferences, and checks the entry whose key equals mPerfActiveKey.
	 */
	private void updatePreferenceScreen() {
		Log.d("PowerSavingMain", "updatePreferenceScreen");
		fillModesList();
		mModeParent.removeAll();
		Log.d("PowerSavingMain","mode perf size is:" + mModePrefList.size());
		if (mModePrefList.size() != 0) {
			for (PowerSavingModePerference pref : mModePrefList) {
				mModeParent.addPreference(pref);
			}

			PowerSavingModePerference prefer = (PowerSavingModePerference) findPreference(mPerfActiveKey);
			if (prefer != null) {
				prefer.setChecked();
			}
		}
	}

	/**
	 * A mode other than the active one is looked up by numeric key in mPowerSavingModeList and
	 * shown in dialog 4, which offers Change; if no id matches, mPowerSavingModeSel keeps its
	 * previous value. The active mode is shown in dialog 5 as the live snapshot. The mymode key
	 * exists only while it is the active key, so parseInt here only sees numeric keys. The add and
	 * restore entries open the editor with action 0 and dialog 6.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		if (preference instanceof PowerSavingModePerference) {
			PowerSavingModePerference pMode = (PowerSavingModePerference) preference;
			String modeSelect = pMode.getKey();
			if (!mPerfActiveKey.equals(modeSelect)) {
				for (PowerSavingMode powerSavingMode : mPowerSavingModeList) {

					if (powerSavingMode.getId() == Integer
							.parseInt(modeSelect)) {
						mPowerSavingModeSel = powerSavingMode;
						break;
					}

				}
				showDialog(4);
			} else {
				mPowerSavingModeSel = mPowerSavingModeCur;
				showDialog(5);
			}
		} else if (preference == mAddModePreference) {
			Intent intent = new Intent(this, PowerSavingModeSetting.class);
			intent.putExtra("action", 0);
			startActivityForResult(intent, CODE_REQUEST_NEW_MODE);
		} else if (preference == mRestoreModePreference) {
			showDialog(6);
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * Copies the row at the cursor's current position into a new mode; integer columns above 0
	 * become true. The id column is not read, so the result carries no id.
	 */
	private PowerSavingMode getSavedSettings(Cursor cursor) {
		PowerSavingMode settings = new PowerSavingMode();

		String modeName = cursor.getString(cursor
				.getColumnIndex("mode_name"));
		int mbrightness = cursor.getInt(cursor
				.getColumnIndex("brightness"));
		int mtimeout = cursor.getInt(cursor
				.getColumnIndex("timeout"));
		boolean mairplane = cursor.getInt(cursor
				.getColumnIndex("airplane")) > 0;
		boolean mwifi = cursor.getInt(cursor
				.getColumnIndex("wifi")) > 0;
		boolean mdata = cursor.getInt(cursor
				.getColumnIndex("data")) > 0;
		boolean msound = cursor.getInt(cursor
				.getColumnIndex("sound")) > 0;
		boolean mvibrate = cursor.getInt(cursor
				.getColumnIndex("vibrate")) > 0;
		boolean mbluetooth = cursor.getInt(cursor
				.getColumnIndex("bluetooth")) > 0;
		boolean mgpslocation = cursor
				.getInt(cursor
						.getColumnIndex("gps_location")) > 0;
		boolean msync = cursor.getInt(cursor
				.getColumnIndex("sync")) > 0;
		boolean mhapticfeedback = cursor
				.getInt(cursor
						.getColumnIndex("HapticFeedback")) > 0;
		boolean mdtmftone = cursor.getInt(cursor
				.getColumnIndex("dtmftone")) > 0;
		boolean mnfc = cursor.getInt(cursor
				.getColumnIndex("nfc")) > 0;

		settings.setModeName(modeName);
		settings.setBrightness(mbrightness);
		settings.setTimeout(mtimeout);
		settings.setAirplane(mairplane);
		settings.setWifi(mwifi);
		settings.setData(mdata);
		settings.setSound(msound);
		settings.setVibrate(mvibrate);
		settings.setBluetooth(mbluetooth);
		settings.setGpsLocation(mgpslocation);
		settings.setSync(msync);
		settings.setHapticFeedback(mhapticfeedback);
		settings.setDtmftone(mdtmftone);
		settings.setNfc(mnfc);
		return settings;
	}

	/**
	 * Empties the mode table and writes standby, balance and sleep in that order; getAllModes
	 * titles the first three fetched rows by position, so fetch order decides which row gets which
	 * label. With true, current brightness and timeout are saved as def_brightness and def_timeout
	 * in the shared preferences file; with false, they are read back, falling back to 0xb3 and
	 * 15000.
	 */
	void resetModeDataBase(boolean saveMyModeAsDefault) {
		int def_brightness = 0xb3;
		int def_timeout = 15000;

		SharedPreferences mSP = getSharedPreferences(
				"com.android.powersaving_preferences", MODE_PRIVATE);
		mDataBaseAdapter.deleteAllModes();

		if (saveMyModeAsDefault) {
			PowerSavingMode currentSettings = getCurrentSettings();
			def_brightness = currentSettings.getBrightness();
			def_timeout = currentSettings.getTimeout();
			SharedPreferences.Editor mEditor = mSP.edit();
			mEditor.putInt("def_brightness", def_brightness);
			mEditor.putInt("def_timeout", def_timeout);
			mEditor.commit();
		} else {
			def_brightness = mSP.getInt("def_brightness", 0xb3);// read default
																// setting
			def_timeout = mSP.getInt("def_timeout", 15000);
		}
		PowerSavingMode powerSavingMode = new PowerSavingMode("standby",
				26, 15000, false, false, false, true,
				true, false, false, false, false, false, false);
		// Brightness -1 stores automatic brightness for this mode, since brightnessSetting and the
		// details dialog treat any negative level as automatic.
		PowerSavingMode powerSavingMode1 = new PowerSavingMode("balance",
				-1, 30000, false, false, true, true, false,
				false, false, false, false, false, false);

		PowerSavingMode powerSavingMode2 = new PowerSavingMode("sleep",
				26, 15000, true, false, false, false,
				true, false, false, false, false, false, false);

		mDataBaseAdapter.insertmode(powerSavingMode);
		mDataBaseAdapter.insertmode(powerSavingMode1);
		mDataBaseAdapter.insertmode(powerSavingMode2);
	}

	/**
	 * Rebuilds mModePrefList and mPowerSavingModeList from every database row, keyed by row id as
	 * a string. The first three rows get fixed built-in titles and summaries; later rows use their
	 * stored name with the custom summary. It then marks the first row whose every value equals
	 * mPowerSavingModeCur, storing its key in mPerfActiveKey and copying its name into the
	 * snapshot. When none matches, a current-mode entry keyed mymode is appended and made active,
	 * so mPerfActiveKey is always set afterwards.
	 */
	public void getAllModes() {
		Cursor cursor = mDataBaseAdapter.fetchAllModes();

		int id = cursor.getColumnIndex("_id");
		int modename_id = cursor
				.getColumnIndex("mode_name");
		int brightness_id = cursor
				.getColumnIndex("brightness");
		int timeout_id = cursor
				.getColumnIndex("timeout");
		int wifi_id = cursor
				.getColumnIndex("wifi");
		int airplane_id = cursor
				.getColumnIndex("airplane");
		int data_id = cursor
				.getColumnIndex("data");
		int sound_id = cursor
				.getColumnIndex("sound");
		int vibrate_id = cursor
				.getColumnIndex("vibrate");
		int bluetooth_id = cursor
				.getColumnIndex("bluetooth");
		int gpslocation_id = cursor
				.getColumnIndex("gps_location");
		int sync_id = cursor
				.getColumnIndex("sync");
		int hapticfeedback_id = cursor
				.getColumnIndex("HapticFeedback");
		int dtmftone_id = cursor
				.getColumnIndex("dtmftone");
		int nfc_id = cursor
				.getColumnIndex("nfc");
		// Row count taken before the loop; the matching loop below stops at it, so the entry
		// appended after a failed match is never compared.
		savedModeNum = cursor.getCount();
		mModePrefList.clear();
		mPowerSavingModeList.clear();
		int i = 0;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			mPowerSavingModeList.add(i, new PowerSavingMode());
			mPowerSavingModeList.get(i).setId(cursor.getInt(id));
			mPowerSavingModeList.get(i).setModeName(
					cursor.getString(modename_id));
			mPowerSavingModeList.get(i).setBrightness(
					cursor.getInt(brightness_id));
			mPowerSavingModeList.get(i).setTimeout(cursor.getInt(timeout_id));
			mPowerSavingModeList.get(i).setAirplane(
					cursor.getInt(airplane_id) > 0 ? true : false);
			mPowerSavingModeList.get(i).setWifi(
					cursor.getInt(wifi_id) > 0 ? true : false);
			mPowerSavingModeList.get(i).setData(
					cursor.getInt(data_id) > 0 ? true : false);
			mPowerSavingModeList.get(i).setSound(
					cursor.getInt(sound_id) > 0 ? true : false);
			mPowerSavingModeList.get(i).setVibrate(
					cursor.getInt(vibrate_id) > 0 ? true : false);
			mPowerSavingModeList.get(i).setBluetooth(
					cursor.getInt(bluetooth_id) > 0 ? true : false);
			mPowerSavingModeList.get(i).setGpsLocation(
					cursor.getInt(gpslocation_id) > 0 ? true : false);
			mPowerSavingModeList.get(i).setSync(
					cursor.getInt(sync_id) > 0 ? true : false);
			mPowerSavingModeList.get(i).setHapticFeedback(
					cursor.getInt(hapticfeedback_id) > 0 ? true : false);
			mPowerSavingModeList.get(i).setDtmftone(
					cursor.getInt(dtmftone_id) > 0 ? true : false);
			mPowerSavingModeList.get(i).setNfc(
					cursor.getInt(nfc_id) > 0 ? true : false);
			// Cleared here and set again by the matching loop, which stops at the first match, so
			// rows after it keep false.
			mPowerSavingModeList.get(i).setMatchCurMode(false);
			// Create a mode preference instance for current mode
			PowerSavingModePerference powerSavingModePreference = new PowerSavingModePerference(
					this);
			powerSavingModePreference.setModeKey((mPowerSavingModeList.get(i)
					.getId() + "").trim());
			// Titles depend on list position, not on row id or stored name: a custom mode fetched
			// fourth, at index 3, keeps its stored name.
			if (0 == i) {
				powerSavingModePreference
						.setModeTitle(getString(R.string.mode_label_longest_standby));
				powerSavingModePreference
						.setModeSummary(getString(R.string.mode_longest_detail));
			} else if (1 == i) {
				powerSavingModePreference
						.setModeTitle(getString(R.string.mode_label_balance));
				powerSavingModePreference
						.setModeSummary(getString(R.string.mode_balance_detail));
			} else if (2 == i) {
				powerSavingModePreference
						.setModeTitle(getString(R.string.mode_label_sleep));
				powerSavingModePreference
						.setModeSummary(getString(R.string.mode_sleep_detail));
			} else {
				powerSavingModePreference.setModeTitle(cursor
						.getString(modename_id));
				powerSavingModePreference
						.setModeSummary(getString(R.string.mode_customed));
			}
			// With persistence off, the preference framework stores nothing for these entries;
			// their check state exists only in these objects, rebuilt on each refresh.
			powerSavingModePreference.setPersistent(false);
			mModePrefList.add(powerSavingModePreference);
			cursor.moveToNext();
			i++;
		}
		cursor.close();

		boolean isFind = false;
		// Stops at the first full match, so if two rows hold identical values the earlier one is
		// marked active.
		for (int j = 0; j < savedModeNum; j++) {
			isFind = matchCurSetting(mPowerSavingModeList.get(j));
			mPowerSavingModeList.get(j).setMatchCurMode(isFind);
			if (isFind) {
				mPerfActiveKey = (mPowerSavingModeList.get(j).getId() + "")
						.trim();

				mPowerSavingModeCur.setModeName(mPowerSavingModeList.get(j)
						.getModeName());
				break;
			}
		}

		if (!isFind) {
			mPowerSavingModeList
					.add(new PowerSavingMode(
							getString(R.string.current_mode_name)));
			mPowerSavingModeCur.setModeName(getString(R.string.current_mode_name));
			PowerSavingModePerference powerSavingModePreference = new PowerSavingModePerference(
					this);
			powerSavingModePreference.setModeKey("mymode");
			powerSavingModePreference
					.setModeTitle(getString(R.string.current_mode_name));
			powerSavingModePreference
					.setModeSummary(getString(R.string.mode_current_detail));
			powerSavingModePreference.setPersistent(false);
			mPerfActiveKey = "mymode";
			mModePrefList.add(powerSavingModePreference);
		}

	}

	/**
	 * Reads the mode with the given id, opening the database if onPause closed it, pushes each
	 * value to the device in a fixed order, shows a toast and saves the id as the selected one. An
	 * id of -1 or a null cursor does nothing, setSelectedId included.
	 */
	private void applyMode(int id) {
		// check if dataBase has been created
		PowerSavingMode settings;
		if (id != -1) {
			if (mDataBaseAdapter == null) {
				mDataBaseAdapter = new PowerSavingDataBaseAdapter(this);
				mDataBaseAdapter.openDataBase();
			}

			Cursor mModeCursor = mDataBaseAdapter.fetchMode(id);
			if (mModeCursor != null) {
				settings = getSavedSettings(mModeCursor);
				mModeCursor.close();

				brightnessSetting(settings.getBrightness());
				timeoutSetting(settings.getTimeout());
				airplaneSetting(mContext, settings.isAirplane());
				wifiSetting(settings.isWifi());
				dataSetting(settings.isData());
				soundSetting(settings.isSound(), settings.isVibrate());
				bluetoothSetting(settings.isBluetooth());
				gpsLocationSetting(settings.isGpsLocation());
				syncSetting(settings.isSync());
				hapticfeedbackSetting(settings.isHapticFeedback());
				dtmftoneSetting(settings.isDtmftone());
				nfcSetting(settings.isNfc());

				displayToast(PowerSavingUtils.getShowModeName(mContext,
						settings.getModeName())
						+ " " + getString(R.string.mode_enable));
				setSelectedId(id);
			}
		}
	}

	/**
	 * Compares all thirteen values of a mode with mPowerSavingModeCur. While the system is in
	 * automatic brightness mode the live brightness is taken as -1, so it matches modes that store
	 * -1 whatever the actual level.
	 */
	private boolean matchCurSetting(PowerSavingMode mode) {
		boolean isSame = true;

		int brightnessCur = mPowerSavingModeCur.getBrightness();
		int timeoutCur = mPowerSavingModeCur.getTimeout();
		boolean airplaneCur = mPowerSavingModeCur.isAirplane();
		boolean wifiCur = mPowerSavingModeCur.isWifi();
		boolean dataCur = mPowerSavingModeCur.isData();
		boolean soundCur = mPowerSavingModeCur.isSound();
		boolean vibrateCur = mPowerSavingModeCur.isVibrate();
		boolean bluetoothCur = mPowerSavingModeCur.isBluetooth();
		boolean gpslocationCur = mPowerSavingModeCur.isGpsLocation();
		boolean syncCur = mPowerSavingModeCur.isSync();
		boolean hapticfeedbackCur = mPowerSavingModeCur.isHapticFeedback();
		boolean dtmftoneCur = mPowerSavingModeCur.isDtmftone();
		boolean nfcCur = mPowerSavingModeCur.isNfc();

		if (Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE, -1) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			brightnessCur = -1;
		}

		int brightness = mode.getBrightness();
		int timeout = mode.getTimeout();
		boolean airplane = mode.isAirplane();
		boolean wifi = mode.isWifi();
		boolean data = mode.isData();
		boolean sound = mode.isSound();
		boolean vibrate = mode.isVibrate();
		boolean bluetooth = mode.isBluetooth();
		boolean gpslocation = mode.isGpsLocation();
		boolean sync = mode.isSync();
		boolean hapticfeedback = mode.isHapticFeedback();
		boolean dtmftone = mode.isDtmftone();
		boolean nfc = mode.isNfc();

		isSame = (brightnessCur == brightness) && (timeoutCur == timeout)
				&& (airplaneCur == airplane) && (wifiCur == wifi)
				&& (dataCur == data) && (soundCur == sound)
				&& (vibrateCur == vibrate) && (bluetoothCur == bluetooth)
				&& (gpslocationCur == gpslocation) && (syncCur == sync)
				&& (hapticfeedbackCur == hapticfeedback)
				&& (dtmftoneCur == dtmftone) && (nfcCur == nfc);
		return isSame;
	}

	/**
	 * Builds a mode from live device state, starting from defaults that stand where a source is
	 * missing: timeout 15000 if the setting is absent, data true without a connectivity manager,
	 * and Wi-Fi, Bluetooth and NFC false without their manager or adapter. Automatic brightness
	 * mode yields -1; a missing manual level yields 0xb3. Transitional states such as enabling or
	 * turning on count as on. Static, so it reads through mContext and the static managers and
	 * needs onCreate to have run.
	 */
	static PowerSavingMode getCurrentSettings() {
		int brightness = 0;
		int timeout = 15000;
		boolean airplane = false;
		boolean wifi = false;
		boolean data = true;
		boolean sound = true;
		boolean vibrate = false;
		boolean bluetooth = false;
		boolean gpslocation = false;
		boolean sync = false;
		boolean hapticfeedback = true;
		boolean dtmftone = true;
		boolean nfc = false;
		PowerSavingMode settings = new PowerSavingMode();

		int brightnessMode = Settings.System.getInt(
				mContext.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE, -1);
		if (Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC == brightnessMode) {
			brightness = -1;
		} else {
			try {
				brightness = Settings.System.getInt(
						mContext.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
				brightness = 0xb3; // DEFAULT_VALUE_BRIGHT:179
			}
		}

		try {
			timeout = Settings.System.getInt(mContext.getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		airplane = Settings.Global.getInt(mContext.getContentResolver(),
				Settings.Global.AIRPLANE_MODE_ON, 0) == 1;

		// wifi state
		if (mWifiManager != null) {
			int state = mWifiManager.getWifiState();
			wifi = state == WifiManager.WIFI_STATE_ENABLED
					|| state == WifiManager.WIFI_STATE_ENABLING;
		}

		// data connection state
		if (mConnectivityManager != null) {
			data = mConnectivityManager.getMobileDataEnabled();
		}

		// sound mode
		sound = !mAudioManager
				.isStreamMute(AudioManager.STREAM_RING)
				&& !mAudioManager
						.isStreamMute(AudioManager.STREAM_NOTIFICATION);
		// Sound counts as on only when neither stream is muted and both have a nonzero volume:
		// ring at 5 with notification at 0 reports off.
		if (sound) {
			int volumeRing = mAudioManager
					.getStreamVolume(AudioManager.STREAM_RING);
			int volumeNotify = mAudioManager
					.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			if (0 == volumeRing || 0 == volumeNotify) {
				sound = false;
			}
		}
		// vibrate at ringing mode
		vibrate = Settings.System.getInt(mContext.getContentResolver(),
				Settings.System.VIBRATE_WHEN_RINGING, 0) != 0;

		// Bluetooth
		if (mBluetoothAdapter != null) {
			int state = mBluetoothAdapter.getState();
			bluetooth = state == BluetoothAdapter.STATE_ON
					|| state == BluetoothAdapter.STATE_TURNING_ON;
		}

		// Gps location
		gpslocation = Settings.Secure.isLocationProviderEnabled(
				mContext.getContentResolver(),
				LocationManager.GPS_PROVIDER);
		// Sync
		sync = ContentResolver.getMasterSyncAutomatically();

		// HapticFeedback
		hapticfeedback = Settings.System.getInt(mContext.getContentResolver(),
				Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0;

		// Dtmftone
		dtmftone = Settings.System.getInt(mContext.getContentResolver(),
				Settings.System.DTMF_TONE_WHEN_DIALING, 1) != 0;
		
		//nfc
		if (mNfcAdapter != null) {
	        int state = mNfcAdapter.getAdapterState();
	        nfc = state == NfcAdapter.STATE_ON
					|| state == NfcAdapter.STATE_TURNING_ON;
		}
        
		settings.setBrightness(brightness);
		settings.setTimeout(timeout);
		settings.setAirplane(airplane);
		settings.setWifi(wifi);
		settings.setData(data);
		settings.setSound(sound);
		settings.setVibrate(vibrate);
		settings.setBluetooth(bluetooth);
		settings.setGpsLocation(gpslocation);
		settings.setSync(sync);
		settings.setHapticFeedback(hapticfeedback);
		settings.setDtmftone(dtmftone);
		settings.setNfc(nfc);
		return settings;
	}

	/**
	 * Pushes every value in the same order as applyMode, and returns false without changing
	 * anything when brightness and timeout are both 0.
	 */
	private boolean applySettings(PowerSavingMode settings) {
		if (0 == settings.getBrightness() && 0 == settings.getTimeout()) {
			return false;
		}

		brightnessSetting(settings.getBrightness());
		timeoutSetting(settings.getTimeout());
		airplaneSetting(mContext, settings.isAirplane());
		wifiSetting(settings.isWifi());
		dataSetting(settings.isData());
		soundSetting(settings.isSound(), settings.isVibrate());
		bluetoothSetting(settings.isBluetooth());
		gpsLocationSetting(settings.isGpsLocation());
		syncSetting(settings.isSync());
		hapticfeedbackSetting(settings.isHapticFeedback());
		dtmftoneSetting(settings.isDtmftone());
		nfcSetting(settings.isNfc());

		return true;
	}

	/**
	 * Writes the snapshot into its own backup preferences file, separate from the file holding
	 * defaults and the saved volume; readStateSettings reads the same keys. commit writes
	 * synchronously, so the backup is stored before applyMode changes anything.
	 */
	void saveStateSettings(PowerSavingMode mode) {
		SharedPreferences stateSP = getSharedPreferences(
				"com.android.powersaving_backup_states_preferences",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = stateSP.edit();

		editor.putInt("Brightness", mode.getBrightness());
		editor.putInt("Timeout", mode.getTimeout());
		editor.putBoolean("Airplane", mode.isAirplane());
		editor.putBoolean("Wifi", mode.isWifi());
		editor.putBoolean("Data", mode.isData());
		editor.putBoolean("Sound", mode.isSound());
		editor.putBoolean("Vibrate", mode.isVibrate());
		editor.putBoolean("Bluetooth", mode.isBluetooth());
		editor.putBoolean("Gpslocation", mode.isGpsLocation());
		editor.putBoolean("Sync", mode.isSync());
		editor.putBoolean("HapticFeedback", mode.isHapticFeedback());
		editor.putBoolean("Dtmftone", mode.isDtmftone());
		editor.putBoolean("Nfc", mode.isNfc());
		editor.commit();
	}

	/**
	 * Missing keys fall back to brightness 0xb3, timeout 15000 and every toggle off, so a restore
	 * without saved keys turns every toggle off. The name is set to the restore label.
	 */
	PowerSavingMode readStateSettings() {
		PowerSavingMode mode = new PowerSavingMode();
		SharedPreferences stateSP = getSharedPreferences(
				"com.android.powersaving_backup_states_preferences",
				Context.MODE_PRIVATE);

		mode.setModeName(getString(R.string.restore_mode_name));
		mode.setBrightness(stateSP.getInt("Brightness", 0xb3));
		mode.setTimeout(stateSP.getInt("Timeout", 15000));
		mode.setAirplane(stateSP.getBoolean("Airplane", false));
		mode.setWifi(stateSP.getBoolean("Wifi", false));
		mode.setData(stateSP.getBoolean("Data", false));
		mode.setSound(stateSP.getBoolean("Sound", false));
		mode.setVibrate(stateSP.getBoolean("Vibrate", false));
		mode.setBluetooth(stateSP.getBoolean("Bluetooth", false));
		mode.setGpsLocation(stateSP.getBoolean("Gpslocation", false));
		mode.setSync(stateSP.getBoolean("Sync", false));
		mode.setHapticFeedback(stateSP.getBoolean("HapticFeedback", false));
		mode.setDtmftone(stateSP.getBoolean("Dtmftone", false));
		mode.setNfc(stateSP.getBoolean("Nfc", false));

		return mode;
	}

	/**
	 * A negative value switches the system to automatic mode and leaves the stored level alone.
	 * Otherwise it switches to manual, writes the level, notifies observers of the brightness URI
	 * and applies the level to this window as a fraction of 255 with a floor of 1: 128 gives about
	 * 0.502, while 0 gives 1/255 on the window even though 0 is written to the system setting.
	 */
	private void brightnessSetting(int brightness) {
		WindowManager.LayoutParams lp;

		if (brightness < 0) {
			// make automatic adjustment // 1 means SCREEN_BRIGHTNESS_MODE_AUTOMATIC, 0 means SCREEN_BRIGHTNESS_MODE_MANUAL
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		} else {
			// make manual adjustment // 1 means SCREEN_BRIGHTNESS_MODE_AUTOMATIC, 0 means SCREEN_BRIGHTNESS_MODE_MANUAL
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

			// set brightness to ensure the brightness is configed when auto_br is set
			if (!Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, brightness)) {
				Log.e("PowerSavingMain", "SCREEN_BRIGHTNESS writing error");
			}

			Uri uri = Settings.System.getUriFor(
					Settings.System.SCREEN_BRIGHTNESS);
			// mMyModeObserver is registered on this URI while the activity is resumed, so this
			// notification also triggers a list refresh.
			getContentResolver().notifyChange(uri, null);

			// set bright for current window
			if (brightness <= 0) brightness = 1;
			lp = getWindow().getAttributes();
			lp.screenBrightness = brightness / 255.0f;
			getWindow().setAttributes(lp);
		}
	}

	private void timeoutSetting(int timeout) {
		Settings.System.putInt(getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, timeout);
	}

	/**
	 * Airplane mode
	 */
	public void airplaneSetting(Context context, boolean bAirplaneModeOn) {
		// The global flag is written first, then ACTION_AIRPLANE_MODE_CHANGED is broadcast
		// carrying the new state in the boolean extra named state.
		Settings.Global.putInt(context.getContentResolver(),
				Settings.Global.AIRPLANE_MODE_ON, bAirplaneModeOn ? 1 : 0);
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		intent.putExtra("state", bAirplaneModeOn);
		context.sendBroadcast(intent);
	}

	private void wifiSetting(boolean wifi) {
		if (mWifiManager != null) {
			mWifiManager.setWifiEnabled(wifi);
		} else {
			Log.e("PowerSavingMain", "mWifiManager=null");
		}
	}

	private void dataSetting(boolean data) {
		if (mConnectivityManager != null) {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(data);
		} else {
			Log.e("PowerSavingMain", "mConnectivityManager=null");
		}
	}

	/**
	 * Turning sound on restores the ring level saved under the Sound key of the shared preferences
	 * file, or the maximum ring volume if none was saved, to both ring and notification streams; a
	 * saved level of 0 leaves volumes alone. Turning it off first saves the current ring level
	 * when above 0, so repeated mutes keep the last audible level, then sets both streams to 0.
	 * Vibrate-when-ringing is written in both cases.
	 */
	private void soundSetting(boolean sound, boolean vibrate) {
		SharedPreferences soundSP = getSharedPreferences(
				"com.android.powersaving_preferences", MODE_PRIVATE);
		int vSound;

		if (sound) {
			vSound = soundSP
					.getInt("Sound", mAudioManager
							.getStreamMaxVolume(AudioManager.STREAM_RING));
			if (vSound > 0) {
				// restore previous volume
				mAudioManager.setStreamVolume(AudioManager.STREAM_RING, vSound,
						0);
				mAudioManager.setStreamVolume(
						AudioManager.STREAM_NOTIFICATION, vSound, 0);
			}
		} else {
			// save current volume
			vSound = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
			if (vSound > 0) {
				SharedPreferences.Editor editor = soundSP.edit();
				editor.putInt("Sound", vSound);
				editor.commit();
			}
			// mute
			mAudioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
			mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0,
					0);
		}

		Settings.System.putInt(getContentResolver(),
				Settings.System.VIBRATE_WHEN_RINGING, vibrate ? 1 : 0);
	}

	/**
	 * Does nothing without an adapter; enable and disable start an asynchronous change that the
	 * receiver later sees as turning on or turning off.
	 */
	private void bluetoothSetting(boolean bluetooth) {
		if (mBluetoothAdapter != null) {
			if (bluetooth) {
				mBluetoothAdapter.enable();
			} else {
				mBluetoothAdapter.disable();
			}
		}
	}

	private void gpsLocationSetting(boolean gpsLocation) {
		// Any exception is swallowed, so a refused write leaves GPS as it was and the caller goes
		// on with the remaining settings.
		try {
			Settings.Secure.setLocationProviderEnabled(
					getContentResolver(), LocationManager.GPS_PROVIDER,
					gpsLocation);
		} catch (Exception e) {
		}
	}

	/**
	 * Sets the device-wide master auto-sync switch, which covers every account.
	 */
	private void syncSetting(boolean sync) {
		ContentResolver.setMasterSyncAutomatically(sync);
	}

	private void hapticfeedbackSetting(boolean hapticfeedback) {
		Settings.System.putInt(getContentResolver(),
				Settings.System.HAPTIC_FEEDBACK_ENABLED, hapticfeedback ? 1 : 0);
	}

	private void dtmftoneSetting(boolean dtmftone) {
		Settings.System.putInt(getContentResolver(),
				Settings.System.DTMF_TONE_WHEN_DIALING, dtmftone ? 1 : 0);
	}

	/**
	 * Does nothing when getService found no NFC adapter.
	 */
	private void nfcSetting(boolean nfc) {
		if (mNfcAdapter != null) {
			if (nfc) {
				mNfcAdapter.enable();
			} else {
				mNfcAdapter.disable();
			}
		}
	}

	/**
	 * Wi-Fi, Bluetooth and NFC changes refresh only on their transitional states. Since
	 * getCurrentSettings counts enabling or turning on as on and disabling or turning off as off,
	 * the first event already shows the new state and the final one would not change it. Data,
	 * ringer and sync actions always refresh.
	 */
	private final BroadcastReceiver mMyBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			Log.d("PowerSavingMain", "action == " + action);
			// update current mode when some action occur
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				int state = intent.getIntExtra(
						WifiManager.EXTRA_WIFI_STATE, -1);
				if (state == WifiManager.WIFI_STATE_ENABLING
						|| state == WifiManager.WIFI_STATE_DISABLING) {
					updatePreferenceScreen();
				}
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				int state = intent
						.getIntExtra(
								BluetoothAdapter.EXTRA_STATE, -1);
				if (state == BluetoothAdapter.STATE_TURNING_ON
						|| state == BluetoothAdapter.STATE_TURNING_OFF) {
					updatePreferenceScreen();
				}
			} else if (NfcAdapter.ACTION_ADAPTER_STATE_CHANGED.equals(action)) {
				int state = intent
						.getIntExtra(
								NfcAdapter.EXTRA_ADAPTER_STATE, -1);
				if (state == NfcAdapter.STATE_TURNING_ON
						|| state == NfcAdapter.STATE_TURNING_OFF) {
					updatePreferenceScreen();
				}
			} else {
				updatePreferenceScreen();
			}
		}
	};
	private IntentFilter mIntentFilter = null;
	/**
	 * Created with a Handler on the thread that constructs the activity, so onChange runs on that
	 * thread and can rebuild the preference views directly.
	 */
	private final ContentObserver mMyModeObserver = new ContentObserver(new Handler()) {
		public void onChange(boolean selfChange) {
			updatePreferenceScreen();
		}
	};

	/**
	 * Concatenating with the empty string turns any object, null included, into text.
	 */
	public void displayToast(Object obj) {
		Toast.makeText(mContext, "" + obj, Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Stores the applied mode id under idSelected through PowerSavingUtils; getSelectedId reads a
	 * missing value as -1, which fillModesList treats as the first run.
	 */
	void setSelectedId(int id) {
		PowerSavingUtils.saveIntValue(mContext,
				"idSelected", id);
	}

	int getSelectedId() {
		return PowerSavingUtils.getIntValueSaved(mContext,
				"idSelected", -1);
	}
}
