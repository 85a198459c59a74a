package com.zenvavan.modulescan.camera;

import androidx.appcompat.app.AppCompatActivity;

public class zenvavanCamera extends AppCompatActivity {
}
