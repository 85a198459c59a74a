/*
 * Runs ML Kit text recognition on each frame and searches the text blocks in order with a regex
 * compiled once in the constructor. The first block with a match is reported and the remaining
 * blocks are skipped. The context must be the scanning activity, because it is cast both to the
 * scanner type and to Activity for its intent. As in the barcode processor, the stop flag turns
 * later frames into a plain close and suppresses reports from recognitions still running.
 */
package com.zenvavan.modulescan.barcodescanner.mlkit.textdetector;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.camera.core.ImageProxy;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.barcodescanner.mlkit.GraphicOverlay;
import com.zenvavan.modulescan.barcodescanner.mlkit.VisionImageProcessor;
import com.zenvavan.modulescan.barcodescanner.mlkit.zenvavanScannerCamera;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the text in each frame and hands the first piece that matches the scan's pattern to the
 * scanner, as a barcode of unknown format boxed by its text block. VIN detection (scandetection_type
 * 1) looks for R.string.regexocr_default, regex OCR (3) for the pattern in "ocr_regex".
 */
public class TextRecognitionProcessor implements VisionImageProcessor {

    private static final String TAG = "TextRecProcessor";

    private final zenvavanScannerCamera scanner;
    private final TextRecognizer textRecognizer = TextRecognition.getClient();
    private final Pattern pattern;
    private boolean stopped;

    public TextRecognitionProcessor(Context context) {
        this.scanner = (zenvavanScannerCamera) context;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String regex = context.getString(R.string.regexocr_default);
        // The intent extra takes precedence, and the stored string preference, defaulting to "0",
        // is only the fallback. The fallback is parsed even when the extra is present, so a stored
        // value that is not a number throws NumberFormatException from the constructor.
        int scanType = ((Activity) context).getIntent().getIntExtra("scandetection_type",
                Integer.parseInt(sharedPref.getString("scandetection_type", "0")));
        // Only type 3 reads the stored pattern. Every other type keeps the resource pattern, which
        // is also what type 3 gets when no pattern is stored.
        if (scanType == 3) {
            regex = sharedPref.getString("ocr_regex", regex);
        }
        pattern = Pattern.compile(regex);
    }

    @Override
    public void processImageProxy(ImageProxy image, GraphicOverlay graphicOverlay) {
        if (stopped) {
            image.close();
            return;
        }
        InputImage inputImage = VisionImageProcessor.toInputImage(image);
        textRecognizer.process(inputImage)
                .addOnSuccessListener(text -> {
                    for (Text.TextBlock block : text.getTextBlocks()) {
                        Matcher m = pattern.matcher(block.getText());
                        if (!stopped && m.find()) {
                            // m.group() is only the matched substring, not the whole block, while
                            // the bounding box covers the whole block.
                            scanner.barcodeDetected(m.group(), new Barcode(m.group(), Barcode.FORMAT_UNKNOWN, block.getBoundingBox()));
                            return;
                        }
                    }
                })
                .addOnFailureListener(e -> Log.e(TAG, "Text recognition failed", e));
    }

    @Override
    public void stop() {
        stopped = true;
        textRecognizer.close();
    }
}
