/* Stand-in for Google Mobile Ads (no ad server here), under the short names AdsManager uses: an ad error. */
package f2;

public class b_2 {
}
