// Stand-in for ML Kit text recognition 16.x (its recognizer needs Google Play services / native models not available here): Text.
package com.google.mlkit.vision.text;

import android.graphics.Rect;

import java.util.List;

/** The text found in an image, in blocks (paragraphs). */
public class Text {
    private final List<TextBlock> textBlocks;

    Text(List<TextBlock> textBlocks) {
        this.textBlocks = textBlocks;
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    /** A block of text: its lines joined by "\n" and where it is in the image. */
    public static class TextBlock {
        private final String text;
        private final Rect boundingBox;

        TextBlock(String text, Rect boundingBox) {
            this.text = text;
            this.boundingBox = boundingBox;
        }

        public String getText() {
            return text;
        }

        public Rect getBoundingBox() {
            return boundingBox;
        }
    }
}
