/* Stand-in for Google Mobile Ads (no ad server here): the full-screen content callback, told when an ad is dismissed or fails to show. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
