/* Stand-in for Google Mobile Ads (no ad server here), under the short names AdsManager uses: the initialization listener. */
package l2;

public interface c_2 {
    void a(b_2 initializationStatus);
}
