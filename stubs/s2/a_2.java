/* Stand-in for Google Mobile Ads (no ad server here), under the short names AdsManager uses: an interstitial. With no ad server, a loaded one shows nothing and closes at once. */
package s2;

import android.app.Activity;
import android.content.Context;

import f2.g_2;
import f2.k_2;

public class a_2 {

    k_2 callback;

    public static void b(Context context, String adUnitId, g_2 request, b_2 loadCallback) {
        loadCallback.b(new a_2());
    }

    public void c(k_2 callback) {
        this.callback = callback;
    }

    public void e(Activity activity) {
        if (callback != null) callback.b();
    }
}
