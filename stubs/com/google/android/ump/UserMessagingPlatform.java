/* Stand-in for Google User Messaging Platform (consent): the entry point: consent information and form loading. */
package com.google.android.ump;

import android.content.Context;

public class UserMessagingPlatform {

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onLoaded, OnConsentFormLoadFailureListener onFailed) {
        // Succeeds at once and never fails, unlike the real platform, which loads the form
        // asynchronously.
        onLoaded.onConsentFormLoadSuccess(new ConsentForm(getConsentInformation(context)));
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
