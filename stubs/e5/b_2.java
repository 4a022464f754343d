/* Stand-in for Google User Messaging Platform (consent), under the short names AdsManager uses: a consent form. Showing it stands for a user who agrees: the status becomes 3. */
package e5;

import android.app.Activity;

public class b_2 {

    final c_2 information;

    b_2(c_2 information) {
        this.information = information;
    }

    public void a(Activity activity, a_2 onDismissed) {
        information.prefs.edit().putInt("status", 3).commit();
        onDismissed.a(null);
    }

    public interface a_2 {
        void a(e_2 formError);
    }
}
