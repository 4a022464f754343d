/* Stand-in for Google Mobile Ads (no ad server here), under the short names AdsManager uses: an ad load error. */
package f2;

public class l_2 extends b_2 {
}
