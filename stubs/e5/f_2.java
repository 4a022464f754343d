/* Stand-in for Google User Messaging Platform (consent), under the short names AdsManager uses: the entry point: consent information and form loading. */
package e5;

import android.app.Activity;
import android.content.Context;

public class f_2 {

    public static c_2 a(Context context) {
        return new c_2(context);
    }

    public static void b(Activity activity, b_2 onLoaded, a_2 onFailed) {
        onLoaded.b(new e5.b_2(a(activity)));
    }

    public interface b_2 {
        void b(e5.b_2 consentForm);
    }

    public interface a_2 {
        void a(e_2 formError);
    }
}
