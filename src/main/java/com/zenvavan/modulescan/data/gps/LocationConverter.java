package com.zenvavan.modulescan.data.gps;

import android.location.Location;

/**
 * Converts coordinates from decimal degrees to degree/minute/second format.
 */
public class LocationConverter{

    /**
     * Get the latitude of the location in Degrees Minutes and Seconds
     *
     * @param location
     * @param decimalPlace number of decimal places kept for the seconds
     * @return
     */
    public static String getLatitudeAsDMS(Location location, int decimalPlace) {
        return replaceDelimiters(Location.convert(Math.abs(location.getLatitude()), Location.FORMAT_SECONDS), decimalPlace) + (location.getLatitude() < 0 ? " S" : " N");
    }


    public static String getLongitudeAsDMS(Location location, int decimalPlace) {
        return replaceDelimiters(Location.convert(Math.abs(location.getLongitude()), Location.FORMAT_SECONDS), decimalPlace) + (location.getLongitude() < 0 ? " W" : " E");
    }


    private static String replaceDelimiters(String dms, int decimalPlace) {
        String formatted = dms.replaceFirst(":", "°").replaceFirst(":", "'");
        // Location.convert with FORMAT_SECONDS gives "DD:MM:SS.SSSSS". For example,
        // "41:24:12.34567" with decimalPlace 2 becomes 41°24'12.34". Extra digits are cut off, not
        // rounded.
        int indexOfDecimal = formatted.indexOf(".") + 1 + decimalPlace;
        // Only truncate when the seconds actually have a fractional part
        if(formatted.indexOf(".") >= 0 && indexOfDecimal < formatted.length()) {
            formatted = formatted.substring(0, indexOfDecimal);
        }
        // The closing double quote marks the seconds and is added whether or not any digits were
        // cut.
        return formatted + "\"";
    }

}
