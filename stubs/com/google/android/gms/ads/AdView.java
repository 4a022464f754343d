/* Stand-in for Google Mobile Ads (no ad server here): the banner view. With no ad server, a loaded banner is a plain strip that says "Ad". */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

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

    public void setAdSize(AdSize size) {
        setMinHeight((int) (size.heightDp * getResources().getDisplayMetrics().density));
    }

    public void loadAd(AdRequest request) {
        // Sets the text at once; the library loads an ad asynchronously.
        setText("Ad");
    }

    public void destroy() {
        setText("");
    }
}
