/* Stand-in for Google Mobile Ads (no ad server here), under the short names AdsManager uses: the interstitial load callback. */
package s2;

import f2.l_2;

public interface b_2 {
    void b(a_2 ad);

    void a(l_2 loadAdError);
}
