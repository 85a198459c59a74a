/*
 * Runs as a splash activity. onCreate loads the default shared preferences and runs the database
 * routine in getData. Each onResume rewrites some preference keys as booleans, runs getData again,
 * then after 100 ms starts either vc0_Startup or vc1_Main. sharedPrefs is set only in onCreate,
 * which the lifecycle calls before onResume reads it.
 */
package com.zenvavan.modulescan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.data.secure.cDataKeyChain;

public class LaunchScreen extends AppCompatActivity {

    /**
     * Static, so one reference is shared by all instances of this activity; getData replaces it on
     * every call and closes it before returning.
     */
    private static cData oData;
    SharedPreferences sharedPrefs;

    @Override
    public void onResume() {
        Log.i("ScanToSpreadsheet", "Splash onResume");
        cDataKeyChain cSubscribe = new cDataKeyChain();
        boolean defaults = sharedPrefs.getBoolean("defaults", false);
        boolean debugging = getResources().getBoolean(R.bool.displaylog);
        // Normalizing these keys first means a later getBoolean on them finds a boolean rather
        // than a string.
        fixBooleanSetting("display_gps", false);
        fixBooleanSetting("edit_replacegps", false);
        fixBooleanSetting("edit_replacedate", false);
        fixBooleanSetting("export_row", true);
        fixBooleanSetting("export_gps", true);
        fixBooleanSetting("export_datetime", true);
        fixBooleanSetting("export_appuser", true);
        fixBooleanSetting("scan_light",false);
        // Written on every resume, so any earlier value of typebuttons_hide is replaced by true.
        sharedPrefs.edit().putBoolean("typebuttons_hide", true).apply();

        getData();

        /* Start the next screen after a short delay. */
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                /* Show the welcome screen unless the app is set up and the user chose to hide it. */
                boolean showWelcomeScreen = !sharedPrefs.getBoolean("hide_welcome", false);
                // Status 0 always leads to vc0_Startup; any other status reaches vc1_Main only
                // when hide_welcome is true, e.g. status 10 with hide_welcome true opens vc1_Main.
                if (cSubscribe.getAppStatus(LaunchScreen.this) == 0 || showWelcomeScreen) {
                    Intent mainIntent = new Intent(LaunchScreen.this, vc0_Startup.class);
                    LaunchScreen.this.startActivity(mainIntent);
                } else {
                    Intent mainIntent = new Intent(LaunchScreen.this, vc1_Main.class);
                    LaunchScreen.this.startActivity(mainIntent);
                }
            }
        }, 100);

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_screen_modulescan);

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        getData();
    }


    /**
     * Opens the database, runs its test and then its updates, passes the Android device ID to
     * newInstall, and closes it, so the updates always run before newInstall.
     */
    public void getData(){
        Log.i("DATABASE", "----------------------------------------------------------------" + "OOOO" + " cData " + "\\\\" + " / ");
        oData = new cData(this);
        oData.open();
        oData.databaseTest();
        oData.runDBUpdates();

        String deviceID = oData.androidDeviceID();
        oData.newInstall(deviceID);
        Log.i("DATABASE", "----- DeviceID: " + oData.defaultDeviceID());

        oData.close();
        Log.i("DATABASE", "----------------------------------------------------------------" + " / " + "\\\\" + " ");

    }

    /**
     * If the key holds a non-boolean, getBoolean throws and the catch reads it as a string: "1"
     * becomes true and anything else becomes fixDefault, e.g. "0" with default true stores true. A
     * missing key throws nothing and nothing is written.
     */
    private void fixBooleanSetting(String fixName, boolean fixDefault) {
        //converts a setting stored as a string into a boolean
        try {
            boolean test = sharedPrefs.getBoolean(fixName, fixDefault);
        } catch (Exception ex) {
            String stringVersion = sharedPrefs.getString(fixName,"");
            boolean converted = false;
            if (stringVersion.equals("1")) {
                converted = true;
            } else {
                converted = fixDefault;
            }
            sharedPrefs.edit().putBoolean(fixName, converted).apply();
        }

    }
}
