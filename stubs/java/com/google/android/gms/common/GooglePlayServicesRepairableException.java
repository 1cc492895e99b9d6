/*
 * Stand-in for Google Play services (play-services-basement), which is not served for this code:
 * thrown when Play services need an update the user can make.
 */
package com.google.android.gms.common;

/**
 * Holds no status code or repair intent, unlike the Play services exception.
 */
public final class GooglePlayServicesRepairableException extends Exception {
}
