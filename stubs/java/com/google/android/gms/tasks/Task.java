// Stand-in for Google Play services tasks (not on Maven Central; needs the Play services host program): Task.
package com.google.android.gms.tasks;

/**
 * The outcome of a Play services call: its result, or the exception it failed with. The stand-in's
 * calls finish before they return, so a listener runs at once.
 */
public final class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }
}
