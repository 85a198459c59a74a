/*
 * Converts each camera frame to an ML Kit input and runs the barcode client on it. On success, the
 * overlay's graphics are replaced with one outline per barcode, and the first barcode's raw value
 * and object go to the scanning activity. The constructor's context must be that activity, or the
 * cast fails. The stop flag is checked both before conversion and before reporting, so a result
 * arriving after stop still redraws the overlay but is not reported.
 */
package com.zenvavan.modulescan.barcodescanner.mlkit.barcodescanner;

import android.content.Context;
import android.util.Log;

import androidx.camera.core.ImageProxy;

import com.zenvavan.modulescan.barcodescanner.mlkit.GraphicOverlay;
import com.zenvavan.modulescan.barcodescanner.mlkit.VisionImageProcessor;
import com.zenvavan.modulescan.barcodescanner.mlkit.zenvavanScannerCamera;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;

/**
 * Looks for barcodes in each frame, outlines them on the overlay and hands the first one found to
 * the scanner. After stop() frames are only closed.
 */
public class BarcodeScannerProcessor implements VisionImageProcessor {

    private static final String TAG = "BarcodeProcessor";

    private final zenvavanScannerCamera scanner;
    private final BarcodeScanner barcodeScanner = BarcodeScanning.getClient();
    private boolean stopped;

    public BarcodeScannerProcessor(Context context) {
        this.scanner = (zenvavanScannerCamera) context;
    }

    @Override
    public void processImageProxy(ImageProxy image, GraphicOverlay graphicOverlay) {
        if (stopped) {
            image.close();
            return;
        }
        // toInputImage closes the frame itself, so this path needs no close.
        InputImage inputImage = VisionImageProcessor.toInputImage(image);
        barcodeScanner.process(inputImage)
                .addOnSuccessListener(barcodes -> {
                    graphicOverlay.clear();
                    for (Barcode barcode : barcodes) {
                        graphicOverlay.add(new BarcodeGraphic(graphicOverlay, barcode, 0));
                    }
                    if (!stopped && !barcodes.isEmpty()) {
                        scanner.barcodeDetected(barcodes.get(0).getRawValue(), barcodes.get(0));
                    }
                })
                .addOnFailureListener(e -> Log.e(TAG, "Barcode detection failed", e));
    }

    @Override
    public void stop() {
        stopped = true;
        barcodeScanner.close();
    }
}
