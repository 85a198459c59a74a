/*
 * Hosts a single preference fragment that inflates R.xml.app_settings into the activity's content
 * view.
 */
package com.zenvavan.modulescan.properties;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.zenvavan.modulescan.R;

/**
 * All app settings: a preferences screen over the default SharedPreferences (res/xml/app_settings).
 */
public class vc110_SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation. After a configuration change the fragment
        // manager restores the existing one, and without this check replace() would swap it for a
        // fresh instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.app_settings, rootKey);
        }
    }
}
