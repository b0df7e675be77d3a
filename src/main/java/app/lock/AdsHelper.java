package app.lock;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.dalsafen.lockerforwhatsapp.w4b.R;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdsHelper {
    public static InterstitialAd interstitialAd = null;

    /**
     * Nothing is requested unless show is true. One callback stores the new ad in interstitialAd
     * and sets interstitialLoaded. The other, given a LoadAdError, nulls the field so an earlier ad
     * is not reused.
     */
    public static void loadInterstitialAd(final Context context, final Boolean show) {
        if (show) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(context, context.getResources().getString(R.string.full_page_id), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    AdsHelper.interstitialAd = null;
                    String errorDetails = String.format("domain: %s, code: %d, message: %s", error.getDomain(), error.getCode(), error.getMessage());
                    if (Constants.debugMode) {
                        Toast.makeText(context, "onAdFailedToLoad() with error: " + errorDetails, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    AdsHelper.interstitialAd = ad;
                    Constants.interstitialLoaded = true;
                    if (Constants.debugMode) {
                        Toast.makeText(context, "Interstial onAdLoaded()", Toast.LENGTH_SHORT).show();
                    }
                    AdsHelper.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Constants.shouldRelock = true;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                        }
                    });
                }
            });
        }
    }

    public static AdSize getAdSize(Context context, int margin) {
        // screen width in dp, less the given margin
        int widthDp = (int) (context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density);
        // Example: 1080 px wide at density 2.75 is 392.7 dp, and the int cast gives 392. With
        // margin 16 the width passed is 376.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, widthDp - margin);
    }

    public static void loadBannerAd(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The banner is added to the container before it loads. The container is set to GONE in the
     * error callback and to VISIBLE in onAdLoaded().
     */
    public static void showBannerAd(final FrameLayout frameLayout, final Context context, int margin) {
        AdView adView = new AdView(context);
        adView.setAdUnitId(context.getString(R.string.admob_banner_id));
        adView.setAdSize(getAdSize(context, margin));
        frameLayout.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                if (Constants.debugMode) {
                    Toast.makeText(context, "" + error.getCode(), Toast.LENGTH_SHORT).show();
                }
                frameLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                frameLayout.setVisibility(View.VISIBLE);
            }
        });
        MobileAds.initialize(context);
        loadBannerAd(adView);
    }

    /**
     * When enabled, any held ad is shown before a new load starts, so a later call can find
     * a fresh one. The load is requested even if nothing was held, and exceptions from the block
     * are caught and printed.
     */
    public static void showInterstitialAd(Activity activity, boolean enabled) {
        if (enabled) {
            try {
                InterstitialAd ad = interstitialAd;
                if (ad != null) {
                    ad.show(activity);
                    // skipNextLock is cleared only when an ad was present.
                    Constants.skipNextLock = false;
                }
                loadInterstitialAd(activity, enabled);
            } catch (Exception e) {
                e.printStackTrace();
                if (Constants.debugMode) {
                    Log.e("eds_error", e.getMessage());
                }
            }
        }
    }
}
