// Stand-in for ML Kit common (its detectors need Google Play services / native models not available here): MlKitException.
package com.google.mlkit.common;

/** A failure reported by an ML Kit API, with an error code. */
public class MlKitException extends Exception {
    private final int errorCode;

    public MlKitException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public MlKitException(String message, int errorCode, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
