// Stand-in for CameraX camera-core (the camera stack needs a real device HAL, not available here): UseCase.
package androidx.camera.core;

/** Base of the things that can be bound to a camera (Preview, ImageAnalysis). */
public abstract class UseCase {
    UseCase() {
    }
}
