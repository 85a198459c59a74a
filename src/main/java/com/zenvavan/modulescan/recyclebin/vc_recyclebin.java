package com.zenvavan.modulescan.recyclebin;

import androidx.appcompat.app.AppCompatActivity;

public class vc_recyclebin extends AppCompatActivity {
}
