package com.zenvavan.modulescan.fileimport;

import androidx.appcompat.app.AppCompatActivity;

public class vc11_fileimport extends AppCompatActivity {
}
