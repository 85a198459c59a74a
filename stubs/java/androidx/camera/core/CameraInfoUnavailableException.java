// Stand-in for CameraX camera-core (the camera stack needs a real device HAL, not available here): CameraInfoUnavailableException.
package androidx.camera.core;

/** Thrown when the information about a camera cannot be read. */
public class CameraInfoUnavailableException extends Exception {
    public CameraInfoUnavailableException(String message) {
        super(message);
    }

    public CameraInfoUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
