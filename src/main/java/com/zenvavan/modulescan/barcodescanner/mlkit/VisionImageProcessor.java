package com.zenvavan.modulescan.barcodescanner.mlkit;

import androidx.camera.core.ImageProxy;

import com.google.mlkit.common.MlKitException;

/**
 * Reads the camera's frames for the scanner.
 */
public interface VisionImageProcessor {

    void processImageProxy(ImageProxy image, GraphicOverlay graphicOverlay) throws MlKitException;

    void stop();
}
