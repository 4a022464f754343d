/* Stand-in for Google Mobile Ads (no ad server here): an ad load error. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
