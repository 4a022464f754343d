/* Stand-in for Google User Messaging Platform (consent): a consent form. Showing it stands for a user who agrees: the status becomes OBTAINED. */
package com.google.android.ump;

import android.app.Activity;

public class ConsentForm {

    final ConsentInformation information;

    ConsentForm(ConsentInformation information) {
        this.information = information;
    }

    public void show(Activity activity, OnConsentFormDismissedListener onDismissed) {
        // Records consent without asking; the real form waits for the user's choice.
        information.prefs.edit().putInt("status", ConsentInformation.ConsentStatus.OBTAINED).commit();
        onDismissed.onConsentFormDismissed(null);
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
