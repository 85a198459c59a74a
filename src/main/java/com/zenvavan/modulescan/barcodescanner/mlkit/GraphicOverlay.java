/*
 * A view that repaints a list of graphics over the camera preview. The analysis side calls
 * setImageSourceInfo with the frame size, then clear and add for each result. Each of these posts
 * an invalidate, so they can be called off the UI thread, and onDraw walks the list under the same
 * lock. Graphics convert frame coordinates through translateX and translateY, which combine the
 * overlay's current size with the stored frame size and flip flag.
 */
package com.zenvavan.modulescan.barcodescanner.mlkit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws graphics over the camera preview. Graphics work in the coordinates of the analysed image;
 * translateX/translateY scale them to this view the way the preview fills it (centred, cropped),
 * mirrored for a flipped (front lens) image.
 */
public class GraphicOverlay extends View {

    private final List<Graphic> graphics = new ArrayList<>();
    private int imageWidth;
    private int imageHeight;
    private boolean isImageFlipped;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageSourceInfo(int imageWidth, int imageHeight, boolean isFlipped) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.isImageFlipped = isFlipped;
        postInvalidate();
    }

    public void clear() {
        // The lock is shared with onDraw, so the list is not iterated while an analysis thread is
        // changing it.
        synchronized (graphics) {
            graphics.clear();
        }
        postInvalidate();
    }

    public void add(Graphic graphic) {
        synchronized (graphics) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    private float scale() {
        if (imageWidth == 0 || imageHeight == 0) {
            return 1f;
        }
        // The larger ratio fills the view and crops the other axis. For example, a 480x640 frame
        // in a 1080x1920 view gives max(2.25, 3.0) = 3.0. Until a frame size is set, the scale is
        // 1, which avoids dividing by zero.
        return Math.max((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (graphics) {
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }

    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public float translateX(float x) {
            float scale = overlay.scale();
            // Scales, then shifts left by half the overflow to centre the image. With scale 3.0, a
            // frame width of 480 becomes 1440 against a 1080 view, so the shift is 180; x=240 maps
            // to 720-180=540, the middle of the view.
            float viewX = x * scale - (overlay.imageWidth * scale - overlay.getWidth()) / 2;
            // Mirroring comes after centring, so a flipped image is reflected about the view's own
            // width.
            return overlay.isImageFlipped ? overlay.getWidth() - viewX : viewX;
        }

        public float translateY(float y) {
            float scale = overlay.scale();
            return y * scale - (overlay.imageHeight * scale - overlay.getHeight()) / 2;
        }
    }
}
