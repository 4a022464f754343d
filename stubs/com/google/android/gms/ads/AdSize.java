/* Stand-in for Google Mobile Ads (no ad server here): a banner size of a given width in dp, 50 dp high. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    final int heightDp = 50;

    /**
     * Width and context are ignored; the library sets the height from the width.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize();
    }
}
