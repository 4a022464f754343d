/* Stand-in for Google User Messaging Platform (consent), under the short names AdsManager uses: a form error. */
package e5;

public class e_2 {
}
