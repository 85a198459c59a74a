package com.zenvavan.modulescan.barcodescanner.mlkit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws graphics over the camera preview, in the preview's coordinates.
 */
public class GraphicOverlay extends View {

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageSourceInfo(int imageWidth, int imageHeight, boolean isFlipped) {
    }

    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public float translateX(float x) {
            return x;
        }

        public float translateY(float y) {
            return y;
        }
    }
}
