// Stand-in for CameraX camera-core (the camera stack needs a real device HAL, not available here): Preview.
package androidx.camera.core;

import android.util.Size;

/** The use case that shows the camera image on screen, through a SurfaceProvider. */
public final class Preview extends UseCase {
    private final Size targetResolution;
    private SurfaceProvider surfaceProvider;

    private Preview(Size targetResolution) {
        this.targetResolution = targetResolution;
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    /**
     * Receives the camera image. The real interface has onSurfaceRequested(SurfaceRequest); nothing
     * in the app calls it, so this stand-in declares no method.
     */
    public interface SurfaceProvider {
    }

    public static final class Builder {
        private Size targetResolution;

        public Builder() {
        }

        public Builder setTargetResolution(Size resolution) {
            this.targetResolution = resolution;
            return this;
        }

        public Preview build() {
            return new Preview(targetResolution);
        }
    }
}
