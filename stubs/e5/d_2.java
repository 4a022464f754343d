/* Stand-in for Google User Messaging Platform (consent), under the short names AdsManager uses: the request parameters, built by new d_2.a_2().a(). */
package e5;

public class d_2 {

    public static class a_2 {
        public d_2 a() {
            return new d_2();
        }
    }
}
