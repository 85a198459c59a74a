package com.zenvavan.modulescan.data.secure;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * ScanToSpreadsheet status
 *
 * <p>
 * This class acts as an enum. Users are assigned one of these integer statuses.
 * <p/>
 */

public class statusScanToSpreadsheet {
    /*
     * Status Enum
     *
     * @IntDef Always ensure all enum values are integer (not string).
     */
    static public final int kNewInstall = 0;
    static public final int kShowsAdvertisements = 10;
    static public final int kPurchasedNOADVERTISEMENTS = 20;
    static public final int kPreviousPurchase = 30;
    static public final int kProSubscription = 40;

    // The `@appStatus` annotation restricts this constructor
    // to the status values above.
    public statusScanToSpreadsheet(@appStatus int state){
        // @appStatus has source retention, so only lint checks it. At runtime any int reaches this
        // constructor and is just printed.
        System.out.println("Season :" + state);
    }

    // Annotation limiting values to the status constants.
    @IntDef({kNewInstall, kShowsAdvertisements, kPurchasedNOADVERTISEMENTS, kPreviousPurchase, kProSubscription})
    @Retention(RetentionPolicy.SOURCE)
    public @interface appStatus {}


    public static void main(String[] args){

        //accepted
        if (true)  new statusScanToSpreadsheet(kNewInstall);
    }
}
