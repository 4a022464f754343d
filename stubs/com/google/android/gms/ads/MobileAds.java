/* Stand-in for Google Mobile Ads (no ad server here), under the short names AdsManager uses: starts the ads and reports the status. */
package com.google.android.gms.ads;

import android.content.Context;

import l2.b_2;
import l2.c_2;

public class MobileAds {

    public static void a(Context context, c_2 listener) {
        listener.a(new b_2());
    }
}
