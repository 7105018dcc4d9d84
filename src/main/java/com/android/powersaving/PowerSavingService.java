/*
 * Runs as a background Android service that watches battery broadcasts and, while automatic power
 * saving is enabled, opens PowerSavingAlert once when the charge falls below 11% and once when it
 * rises back above 12%. The enable switch lives in the system setting
 * "powersaving_auto_low_battery_status". onCreate seeds it on first run, and a ContentObserver
 * copies later changes into a static field. A flag saved through PowerSavingUtils records whether
 * the low alert has already fired, so each crossing starts the activity only once.
 */
package com.android.powersaving;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

public class PowerSavingService extends Service{

    private static final String TAG = "PowerSavingService";

    /**
     * Every saved-value accessor below reads this, so onCreate sets it before its first call to
     * getInitId.
     */
    private static Context mContext = null; 
    
    /**
     * Overwritten in onCreate from the setting, then kept in step by the observer; the receiver
     * checks it on every battery change.
     */
    private static boolean powersavingAutoEnable = true;
    
    @Override
    public void onDestroy() {
     super.onDestroy();
      // Undoes both registrations made in onCreate.
      unregisterObserver();
      unregisterReceiver(mMyBroadcastReceiver);
    }
    
    public void onCreate() {
      super.onCreate();
      Log.d(TAG," PowersavingService onCreate ...  ");
      
      mContext = this;
      
      // getInitId returns -1 until setInitId has stored a value, so only the first creation writes
      // the enabled default; later creations read whatever the setting holds.
      if (getInitId()<0){
        Settings.System.putInt(getContentResolver(),
            "powersaving_auto_low_battery_status",1);//default powersaving auto mode enable
        powersavingAutoEnable = true;
        setInitId(1);
      }else{
        powersavingAutoEnable = Settings.System.getInt(getContentResolver(), 
            "powersaving_auto_low_battery_status",0)==1?true:false;
      }
      
      registerObserver();
      
      // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level arrives right after
      // registration.
      IntentFilter mIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
      mIntentFilter.addAction(Intent.ACTION_BATTERY_LOW);
      mIntentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
      registerReceiver(mMyBroadcastReceiver,mIntentFilter);
    }
    
    private void registerObserver(){
      this.getContentResolver().registerContentObserver(PowerSavingUtils.mSettingsLowBatteryURL, 
          true, mSettingsLowBatteryObserver);
    }
    
  private void unregisterObserver(){
      this.getContentResolver().unregisterContentObserver(mSettingsLowBatteryObserver);
    }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
    public IBinder onBind(Intent intent) {
      return null;
    }
  
  final private BroadcastReceiver mMyBroadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();
          if(Intent.ACTION_BATTERY_CHANGED.equals(action) && powersavingAutoEnable){
              int level = intent.getIntExtra("level", 0);
              int scale = intent.getIntExtra("scale", 100);
              // The percentage uses integer division, e.g. level 21 and scale 200 give 2100/200 =
              // 10, which fires the low alert (action 0). The restore alert (action 1) needs 13%
              // or more, so values of 11% or 12% change nothing and the alert does not flicker
              // around one value.
              if(((level * 100 )/scale)<11 && !getSaveParmFlag()){
                setSaveParmFlag(true);
                Intent intentLowBatteryAlert = new Intent();
                intentLowBatteryAlert.putExtra("action", 0);
                intentLowBatteryAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentLowBatteryAlert.setClass(getApplicationContext(), PowerSavingAlert.class);
                startActivity(intentLowBatteryAlert);
              
              }
            else if(((level * 100 )/scale)>12 && getSaveParmFlag()){
                setSaveParmFlag(false);
                Intent intentLowBatteryAlert = new Intent();
                intentLowBatteryAlert.putExtra("action", 1);
                intentLowBatteryAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentLowBatteryAlert.setClass(getApplicationContext(), PowerSavingAlert.class);
                startActivity(intentLowBatteryAlert);
              }
          }
          else if (Intent.ACTION_BATTERY_OKAY.equals(action)){
          }
          else if (Intent.ACTION_BATTERY_LOW.equals(action) && powersavingAutoEnable){
            
          }
      }
  };
  
  /**
   * The Handler is created on the thread running onCreate, which is where onChange is delivered.
   */
  private final ContentObserver mSettingsLowBatteryObserver = new ContentObserver(new Handler()) {
      public void onChange(boolean selfChange) {
            Log.d(TAG, "mSettingsLowBatteryObserver selfChange -> " + selfChange 
                        + " , status -> " + Settings.System.getInt(PowerSavingService.this.getContentResolver(), 
                            "powersaving_auto_low_battery_status", 0));
            // Any stored value other than 1, including an absent setting, disables automatic
            // alerts.
            powersavingAutoEnable = Settings.System.getInt(PowerSavingService.this.getContentResolver(), 
                "powersaving_auto_low_battery_status", 0) == 1?true:false;
        };
      };
      
    void setInitId(int id){
      PowerSavingUtils.saveIntValue(mContext, "idInit",id);
    }
    
    int getInitId(){
      return PowerSavingUtils.getIntValueSaved(mContext,"idInit",-1);
    }
    
    void setSaveParmFlag(boolean value){
      PowerSavingUtils.saveBooleanValue(mContext,"idSaveParmFlag", value);
    }
    
    /**
     * Defaults to false, so the first reading below 11% always counts as a new crossing.
     */
    boolean getSaveParmFlag(){
      return PowerSavingUtils.getBooleanValueSaved(mContext,"idSaveParmFlag", false);
    }
}
