/* Stand-in for Google Mobile Ads (no ad server here), under the short names AdsManager uses: an ad request, built by new g_2.a_2().g(). */
package f2;

public class g_2 {

    public static class a_2 {
        public g_2 g() {
            return new g_2();
        }
    }
}
