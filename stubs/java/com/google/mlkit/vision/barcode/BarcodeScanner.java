// Stand-in for ML Kit barcode scanning 16.x (its detector needs Google Play services / native models not available here): BarcodeScanner.
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

/** Finds the barcodes in an image. */
public interface BarcodeScanner {
    Task<List<Barcode>> process(InputImage image);

    void close();
}
