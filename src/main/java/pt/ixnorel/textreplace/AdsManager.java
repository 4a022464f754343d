/*
 * Shows Google Mobile Ads banner and interstitial ads once the user's consent state, read through
 * the User Messaging Platform SDK, allows it. checkConsent is the entry point: it refreshes the
 * consent info and then either runs the consent form loop in requestConsent or calls initializeAds
 * directly. initializeAds starts the ads SDK, preloads an interstitial and posts a banner load,
 * each only when its flag is set. The banner is rebuilt inside the given container on each load.
 * The interstitial sits in one field that is cleared and reloaded after every dismissal or failed
 * show. consentInformation is assigned only in checkConsent, so requestConsent depends on
 * checkConsent having run first.
 */
package pt.ixnorel.textreplace;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentInformation.ConsentStatus;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class AdsManager {

    /**
     * Consulted only by showInterstitial; banners are loaded regardless of premium status.
     */
    PremiumChecker premiumChecker;

    public interface PremiumChecker {
        boolean isPremium();
    }

    Activity activity;

    AdView bannerView;
    /**
     * Null means no interstitial is ready, and showInterstitial then returns without showing
     * anything.
     */
    InterstitialAd interstitialAd;

    /**
     * Assigned in checkConsent and read later by the requestConsent callbacks.
     */
    ConsentInformation consentInformation;

    ViewGroup bannerContainer;

    String interstitialAdUnitId;
    String bannerAdUnitId;

    boolean interstitialEnabled;
    boolean bannerEnabled;

    /**
     * Only stores its arguments; nothing loads until checkConsent is called, and both enable flags
     * stay fixed for the object's lifetime.
     */
    public AdsManager(Activity activity, ViewGroup bannerContainer, PremiumChecker premiumChecker, String interstitialAdUnitId, String bannerAdUnitId, boolean interstitialEnabled, boolean bannerEnabled) {
        this.activity = activity;
        this.premiumChecker = premiumChecker;
        this.interstitialAdUnitId = interstitialAdUnitId;
        this.bannerAdUnitId = bannerAdUnitId;
        this.interstitialEnabled = interstitialEnabled;
        this.bannerEnabled = bannerEnabled;
        this.bannerContainer = bannerContainer;
    }

    private AdSize getAdaptiveSize() {
        // Screen width in dp is used as the ad width.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The cast truncates the width, so a 1080 px wide screen at density 2.625 gives 411.43,
        // which becomes 411 dp.
        int widthDp = (int) (displayMetrics.widthPixels / displayMetrics.density);

        // Get ad size for that width and return it for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, widthDp);
    }


    /**
     * The ad loads below start without waiting for the empty initialization callback. Every call
     * loads a fresh interstitial and banner, and requestConsent can reach this method more than
     * once.
     */
    private void initializeAds() {
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        if (interstitialEnabled) {
            loadInterstitial();
        }

        if (bannerEnabled) {
            showBanner();
        }
    }

    /**
     * Must run on the UI thread, which is why showBanner posts it to the container. The old view
     * is detached and destroyed first, so repeated loads leave a single banner in the container.
     */
    private void loadBanner() {
        // remove existing
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }

        bannerView = new AdView(activity);
        bannerView.setAdUnitId(bannerAdUnitId);

        // The view is attached before its size is set, and the size comes from the screen width in
        // the current orientation.
        bannerContainer.addView(bannerView);

        AdSize adSize = getAdaptiveSize();

        bannerView.setAdSize(adSize);

        // Request ad

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // No ad listener is set, so neither load success nor load failure is observed here.
        bannerView.loadAd(adRequest);
    }

    /**
     * A loaded form is shown only while consent is required. After the form is dismissed,
     * obtained consent starts ads and the form is requested again, but not shown again once the
     * user has answered.
     */
    private void requestConsent() {
        UserMessagingPlatform.loadConsentForm(
                activity,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(final ConsentForm consentForm) {
                        // The status is checked again whenever a form loads, which is what ends
                        // the loop started at the dismissal callback once the user has answered.
                        if (consentInformation.getConsentStatus() != ConsentStatus.REQUIRED) return;
                        consentForm.show(
                                activity,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(@Nullable FormError formError) {
                                        // A dismissal that leaves consent anything other than
                                        // obtained, including one reported with a FormError,
                                        // starts no ads.
                                        if (consentInformation.getConsentStatus() == ConsentStatus.OBTAINED) {
                                            initializeAds();
                                        }
                                        // This loads the form again, and the check above stops the
                                        // loop once the status is no longer REQUIRED.
                                        requestConsent();
                                    }
                                });
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(@Nullable FormError formError) {
                        // If the form cannot load, ads are started anyway, whatever the consent
                        // status.
                        initializeAds();
                    }
                });
    }

    private void loadInterstitial() {
        // One callback object is created per load and attached to the ad that load returns. Both
        // paths clear the used ad and start the next load, so one interstitial stays preloaded
        // after each show attempt.
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interstitialAd = null;
                        loadInterstitial();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        interstitialAd = null;
                        loadInterstitial();
                    }
                };

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(
                activity,
                interstitialAdUnitId,
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        ad.setFullScreenContentCallback(fullScreenContentCallback);
                    }

                    // A failed load leaves interstitialAd null, so showInterstitial shows nothing
                    // until a later load succeeds.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                });
    }

    /**
     * Destroys the view but leaves it in the container and in the field, and loadBanner later
     * detaches and destroys it again.
     */
    public void destroyBanner() {
        if (bannerView != null)
            bannerView.destroy();
    }

    /**
     * Detaches the banner on the UI thread without destroying it, and only when banners are
     * enabled.
     */
    public void removeBanner() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerEnabled) {
                    bannerContainer.removeView(bannerView);
                }
            }
        });
    }

    public void showBanner() {
        if (!bannerEnabled)
            return;
        // Posting to the container defers loadBanner to the UI thread, where view creation and the
        // size lookup must run.
        bannerContainer.post(() -> loadBanner());
    }

    /**
     * Reads the stored consent state first. While consent is required, the form flow is used only
     * when a form is available. Consent not required or obtained starts ads directly. An unknown
     * status starts nothing.
     */
    public void checkConsent() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();

        // Fetched before the update request, because both the success listener and requestConsent
        // read this field.
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        if (consentInformation.isConsentFormAvailable()) {
                            if (consentInformation.getConsentStatus() == ConsentStatus.REQUIRED) {
                                // The form flow may call initializeAds later, after the user
                                // answers the form.
                                requestConsent();
                                consentInformation.d();
                            } else if (consentInformation.getConsentStatus() == ConsentStatus.NOT_REQUIRED
                                    || consentInformation.getConsentStatus() == ConsentStatus.OBTAINED) {
                                initializeAds();
                                consentInformation.d();
                            } else if (consentInformation.getConsentStatus() == ConsentStatus.UNKNOWN) {
                                consentInformation.d();
                            }
                        } else {
                            if (consentInformation.getConsentStatus() == ConsentStatus.NOT_REQUIRED
                                    || consentInformation.getConsentStatus() == ConsentStatus.OBTAINED) {
                                initializeAds();
                                consentInformation.d();
                            } else if (consentInformation.getConsentStatus() == ConsentStatus.UNKNOWN) {
                                consentInformation.d();
                            }
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    // A failed consent info update starts no ads.
                    @Override
                    public void onConsentInfoUpdateFailure(@Nullable FormError formError) {
                    }
                });
    }

    public void showInterstitial() {
        // Premium status is read on every call, so becoming premium stops interstitials from the
        // next call on.
        if (interstitialEnabled && !premiumChecker.isPremium()) {
            if (interstitialAd == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The field is checked again inside the runnable because a callback can clear
                    // it between posting and running; if it was cleared, a new load starts instead
                    // of a show.
                    if (interstitialAd != null) {
                        interstitialAd.show(activity);
                    } else {
                        loadInterstitial();
                    }
                }
            });
        }
    }
}
