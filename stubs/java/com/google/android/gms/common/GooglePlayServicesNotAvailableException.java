package com.google.android.gms.common;

/** Plain stand-in for Play services' exception: Play services are missing on the device. */
public class GooglePlayServicesNotAvailableException extends Exception {
}
