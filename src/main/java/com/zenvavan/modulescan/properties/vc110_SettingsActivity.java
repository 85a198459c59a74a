package com.zenvavan.modulescan.properties;

import androidx.appcompat.app.AppCompatActivity;

public class vc110_SettingsActivity extends AppCompatActivity {
}
