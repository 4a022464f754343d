/* Stand-in for Google Mobile Ads (no ad server here): the initialization status. */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
