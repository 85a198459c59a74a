// Stand-in for Google Play services tasks (not on Maven Central; needs the Play services host program): OnFailureListener.
package com.google.android.gms.tasks;

/** Called with the failure of a task that failed. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
