// Stand-in for the Google Mobile Ads SDK: the error that a failed ad load reports.
package com.google.android.gms.ads;

/**
 * Holds no code or message, unlike the SDK's LoadAdError.
 */
public class LoadAdError {
}
