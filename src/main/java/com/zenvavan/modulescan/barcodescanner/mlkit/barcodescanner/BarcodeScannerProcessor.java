package com.zenvavan.modulescan.barcodescanner.mlkit.barcodescanner;

import android.content.Context;

import androidx.camera.core.ImageProxy;

import com.zenvavan.modulescan.barcodescanner.mlkit.GraphicOverlay;
import com.zenvavan.modulescan.barcodescanner.mlkit.VisionImageProcessor;

public class BarcodeScannerProcessor implements VisionImageProcessor {

    private final Context context;

    public BarcodeScannerProcessor(Context context) {
        this.context = context;
    }

    @Override
    public void processImageProxy(ImageProxy image, GraphicOverlay graphicOverlay) {
    }

    @Override
    public void stop() {
    }
}
