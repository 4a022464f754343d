/* Stand-in for Google Mobile Ads (no ad server here), under the short names AdsManager uses: the full-screen content callback: b() on dismissal, c(error) on a failed show. */
package f2;

public abstract class k_2 {

    public void b() {
    }

    public void c(b_2 adError) {
    }
}
