/* Stand-in for Google User Messaging Platform (consent): the consent information. Its status lives in the app's SharedPreferences: REQUIRED
 * until a form has been shown, then OBTAINED. d() keeps the name AdsManager calls it by, as its use doesn't show which member it is. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {

    final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener onUpdated,
            OnConsentInfoUpdateFailureListener onFailed) {
        // Always succeeds at once; the failure listener is never called.
        onUpdated.onConsentInfoUpdateSuccess();
    }

    /** A form can always be loaded here. */
    public boolean isConsentFormAvailable() {
        return true;
    }

    public int getConsentStatus() {
        return prefs.getInt("status", ConsentStatus.REQUIRED);
    }

    public void d() {
    }

    public @interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
