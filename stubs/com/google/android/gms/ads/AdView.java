/* Stand-in for Google Mobile Ads (no ad server here), under the short names AdsManager uses: the banner view. With no ad server, a loaded banner is a plain strip that says "Ad". */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import f2.g_2;
import f2.h_2;

public class AdView extends TextView {

    String adUnitId;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(h_2 size) {
        setMinHeight((int) (size.heightDp * getResources().getDisplayMetrics().density));
    }

    public void b(g_2 request) {
        setText("Ad");
    }

    public void a() {
        setText("");
    }
}
