/* Stand-in for Google Mobile Ads (no ad server here): the initialization listener. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
