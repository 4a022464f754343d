/* Stand-in for Google Mobile Ads (no ad server here), under the short names AdsManager uses: the initialization status. */
package l2;

public class b_2 {
}
