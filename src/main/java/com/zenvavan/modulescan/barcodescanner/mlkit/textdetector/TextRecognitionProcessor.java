package com.zenvavan.modulescan.barcodescanner.mlkit.textdetector;

import android.content.Context;

import androidx.camera.core.ImageProxy;

import com.zenvavan.modulescan.barcodescanner.mlkit.GraphicOverlay;
import com.zenvavan.modulescan.barcodescanner.mlkit.VisionImageProcessor;

public class TextRecognitionProcessor implements VisionImageProcessor {

    private final Context context;

    public TextRecognitionProcessor(Context context) {
        this.context = context;
    }

    @Override
    public void processImageProxy(ImageProxy image, GraphicOverlay graphicOverlay) {
    }

    @Override
    public void stop() {
    }
}
