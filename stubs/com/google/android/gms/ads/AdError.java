/* Stand-in for Google Mobile Ads (no ad server here): an ad error. */
package com.google.android.gms.ads;

/**
 * No code, message or domain here, unlike the library's AdError.
 */
public class AdError {
}
