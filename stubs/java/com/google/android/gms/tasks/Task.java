// Stand-in for Google Play services tasks (not on Maven Central; needs the Play services host program): Task.
package com.google.android.gms.tasks;

/** The result of an asynchronous Play services call. The stand-in's tasks are complete when returned. */
public abstract class Task<TResult> {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    /** The result; throws IllegalStateException if the task is not complete or failed. */
    public abstract TResult getResult();

    /** The failure, or null. */
    public abstract Exception getException();

    /** The stand-in's tasks are complete: the listener runs at once if this one succeeded. */
    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (isSuccessful()) {
            listener.onSuccess(getResult());
        }
        return this;
    }

    /** The stand-in's tasks are complete: the listener runs at once if this one failed. */
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (!isSuccessful()) {
            listener.onFailure(getException());
        }
        return this;
    }
}
