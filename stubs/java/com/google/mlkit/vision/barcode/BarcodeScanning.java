// Stand-in for ML Kit barcode scanning 16.x (its detector needs Google Play services / native models not available here): BarcodeScanning.
package com.google.mlkit.vision.barcode;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Makes barcode scanners for all formats. Decoding is handed on to ZXing, which reads the luminance (Y plane)
 * of the image as it lies; a barcode's bounding box spans the points ZXing reports for it.
 */
public final class BarcodeScanning {
    private static final Map<DecodeHintType, Object> HINTS = Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE);

    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient() {
        // Each call makes a new scanner with no state of its own; close does nothing here, whereas
        // ML Kit's close releases the detector.
        return new BarcodeScanner() {
            @Override
            public Task<List<Barcode>> process(InputImage image) {
                ByteBuffer buffer = image.getByteBuffer().duplicate();
                buffer.rewind();
                byte[] yuv = new byte[buffer.remaining()];
                buffer.get(yuv);
                // Rotation degrees are ignored here, unlike ML Kit, which uses them to turn the
                // image upright before detecting.
                int w = image.getWidth();
                int h = image.getHeight();
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(yuv, w, h, 0, 0, w, h, false)));
                List<Barcode> barcodes = new ArrayList<>();
                try {
                    for (Result r : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, HINTS)) {
                        barcodes.add(new Barcode(r.getText(), format(r), box(r.getResultPoints())));
                    }
                } catch (NotFoundException e) {
                    // no barcode in this image
                }
                // The task is already complete when returned, whereas ML Kit's finishes later, off
                // the calling thread.
                return Tasks.forResult(barcodes);
            }

            @Override
            public void close() {
            }
        };
    }

    private static Rect box(ResultPoint[] points) {
        Rect box = null;
        for (ResultPoint p : points) {
            if (p == null) {
                continue;
            }
            int x = Math.round(p.getX());
            int y = Math.round(p.getY());
            if (box == null) {
                box = new Rect(x, y, x, y);
            } else {
                box.union(x, y);
            }
        }
        return box == null ? new Rect() : box;
    }

    private static int format(Result r) {
        switch (r.getBarcodeFormat()) {
            case CODE_128: return Barcode.FORMAT_CODE_128;
            case CODE_39: return Barcode.FORMAT_CODE_39;
            case CODE_93: return Barcode.FORMAT_CODE_93;
            case CODABAR: return Barcode.FORMAT_CODABAR;
            case DATA_MATRIX: return Barcode.FORMAT_DATA_MATRIX;
            case EAN_13: return Barcode.FORMAT_EAN_13;
            case EAN_8: return Barcode.FORMAT_EAN_8;
            case ITF: return Barcode.FORMAT_ITF;
            case QR_CODE: return Barcode.FORMAT_QR_CODE;
            case UPC_A: return Barcode.FORMAT_UPC_A;
            case UPC_E: return Barcode.FORMAT_UPC_E;
            case PDF_417: return Barcode.FORMAT_PDF417;
            case AZTEC: return Barcode.FORMAT_AZTEC;
            default: return Barcode.FORMAT_UNKNOWN;
        }
    }
}
