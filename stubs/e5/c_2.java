/* Stand-in for Google User Messaging Platform (consent), under the short names AdsManager uses: the consent information. Its status (0 unknown, 1 not required, 2 required,
 * 3 obtained) lives in the app's SharedPreferences: 2 until a form has been shown, then 3. */
package e5;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class c_2 {

    final SharedPreferences prefs;

    c_2(Context context) {
        prefs = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public void b(Activity activity, d_2 params, b_2 onUpdated, a_2 onFailed) {
        onUpdated.a();
    }

    /** A form can always be loaded here. */
    public boolean a() {
        return true;
    }

    public int c() {
        return prefs.getInt("status", 2);
    }

    public void d() {
    }

    public interface b_2 {
        void a();
    }

    public interface a_2 {
        void a(e_2 formError);
    }
}
