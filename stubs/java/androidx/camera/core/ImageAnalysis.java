// Stand-in for CameraX camera-core (the camera stack needs a real device HAL, not available here): ImageAnalysis.
package androidx.camera.core;

import android.util.Size;

import java.util.concurrent.Executor;

/** The use case that hands camera frames to an Analyzer on an Executor. */
public final class ImageAnalysis extends UseCase {
    private final Size targetResolution;
    private Executor executor;
    private Analyzer analyzer;
    private volatile boolean frameOpen;

    private ImageAnalysis(Size targetResolution) {
        this.targetResolution = targetResolution;
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public void clearAnalyzer() {
        this.executor = null;
        this.analyzer = null;
    }

    /**
     * Not in the real API: the stand-in camera hands the analyzer one frame of its scene (ARGB pixels, row by
     * row). As with the real default strategy, a frame is dropped while the last one is still open.
     */
    public synchronized void deliverFrame(int width, int height, int[] argb) {
        Analyzer a = analyzer;
        if (a == null || frameOpen) {
            return;
        }
        frameOpen = true;
        ImageProxy frame = new SceneFrame(width, height, argb, () -> frameOpen = false);
        executor.execute(() -> a.analyze(frame));
    }

    /** Receives each frame; it must close the ImageProxy when done with it. */
    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        private Size targetResolution;

        public Builder() {
        }

        public Builder setTargetResolution(Size resolution) {
            this.targetResolution = resolution;
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(targetResolution);
        }
    }
}
