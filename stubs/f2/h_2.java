/* Stand-in for Google Mobile Ads (no ad server here), under the short names AdsManager uses: a banner size of a given width in dp, 50 dp high. */
package f2;

import android.content.Context;

public class h_2 {

    public final int heightDp = 50;

    public static h_2 a(Context context, int widthDp) {
        return new h_2();
    }
}
