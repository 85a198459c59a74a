// Stand-in for Google Play services tasks (not on Maven Central; needs the Play services host program): OnSuccessListener.
package com.google.android.gms.tasks;

/** Called with the result of a task that succeeded. */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
