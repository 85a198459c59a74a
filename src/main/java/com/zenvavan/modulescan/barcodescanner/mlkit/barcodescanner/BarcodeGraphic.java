package com.zenvavan.modulescan.barcodescanner.mlkit.barcodescanner;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zenvavan.modulescan.barcodescanner.mlkit.GraphicOverlay;
import com.google.mlkit.vision.barcode.Barcode;

/**
 * Graphic instance for rendering the barcode bounding box within an associated graphic
 * overlay view.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    private static final float STROKE_WIDTH = 4.0f;
    private static final float TEXT_SIZE = 54.0f;

    private static final int MARKER_COLOR = Color.WHITE;
    private static final int TEXT_COLOR = Color.BLACK;

    private final Paint rectPaint;
    private final Paint rectPaintFill;
    private final Barcode barcode;

    BarcodeGraphic(GraphicOverlay overlay, Barcode barcode, int barcodetype) {
        super(overlay);

        int colorMarker;
        int colorBackground;

        // A barcodetype of 1 gets a half-opaque red outline over a translucent red fill (ARGB
        // alpha 0x33); any other value gets the same in green.
        if (barcodetype == 1) {
            colorMarker = 0x80ff0000;
            colorBackground = 0x33ff0000;
        } else {
            colorMarker = 0x8000ff00;
            colorBackground = 0x3300ff00;
        }

        this.barcode = barcode;

        this.rectPaint = new Paint();
        this.rectPaint.setColor(colorMarker);
        this.rectPaint.setStyle(Paint.Style.STROKE);
        this.rectPaint.setStrokeWidth(STROKE_WIDTH);

        rectPaintFill = new Paint();
        rectPaintFill.setColor(colorBackground);
        rectPaintFill.setStyle(Paint.Style.FILL);
        rectPaintFill.setStrokeWidth(STROKE_WIDTH);
    }

    /**
     * Draws the filled and outlined bounding box of the barcode on the supplied canvas.
     */
    @Override
    public void draw(Canvas canvas) {
        // The constructor accepts a null barcode, so the failure shows up only here, on the first
        // draw.
        if (barcode == null) {
            throw new IllegalStateException("Attempting to draw a null barcode.");
        }

        // Draws the bounding box around the barcode.
        RectF rect = new RectF(barcode.getBoundingBox());
        // Each edge goes through translateX or translateY so the box is drawn in overlay
        // coordinates rather than the detector's bounding-box coordinates.
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);

        // The fill is drawn first so the outline stays visible on top of it.
        canvas.drawRect(rect, rectPaintFill);
        canvas.drawRect(rect, rectPaint);
    }
}
