package app.lock;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.dalsafen.lockerforwhatsapp.w4b.R;

import s2.j_2;
import s2.k_2;
import s2.m_2;

public class AdsHelper {
    public static b3.a_2 interstitialAd = null;

    /**
     * Nothing is requested unless show is true. One callback stores the new ad in interstitialAd
     * and sets interstitialLoaded. The other, given a k_2 error, nulls the field so an earlier ad
     * is not reused.
     */
    public static void loadInterstitialAd(final Context context, final Boolean show) {
        if (show.booleanValue()) {
            s2.f_2 build = new s2.f_2.a_2().c();
            b3.a_2.a(context, context.getResources().getString(R.string.full_page_id), build, new b3.b_2() {
                @Override
                public void a(k_2 error) {
                    AdsHelper.interstitialAd = null;
                    String format = String.format("domain: %s, code: %d, message: %s", error.b(), Integer.valueOf(error.a()), error.c());
                    if (Constants.debugMode) {
                        Toast.makeText(context, "onAdFailedToLoad() with error: " + format, 0).show();
                    }
                }

                @Override
                public void b(b3.a_2 ad) {
                    AdsHelper.interstitialAd = ad;
                    Constants.interstitialLoaded = true;
                    if (Constants.debugMode) {
                        Toast.makeText(context, "Interstial onAdLoaded()", 0).show();
                    }
                    AdsHelper.interstitialAd.b(new j_2() {
                        @Override
                        public void a() {
                            int count = Constants.accessCount;
                            if (!show.booleanValue()) {
                                Constants.shouldRelock = true;
                            }
                        }

                        @Override
                        public void b(s2.a_2 adError) {
                            int count = Constants.accessCount;
                        }

                        @Override
                        public void d() {
                            int count = Constants.accessCount;
                        }
                    });
                }
            });
        }
    }

    public static s2.g_2 getAdSize(Context context, int margin) {
        // screen width in dp, less the given margin
        int widthDp = (int) (context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density);
        // Example: 1080 px wide at density 2.75 is 392.7 dp, and the int cast gives 392. With
        // margin 16 the width passed is 376.
        return s2.g_2.a(context, widthDp - margin);
    }

    public static void loadBannerAd(AdView adView) {
        adView.b(new s2.f_2.a_2().c());
    }

    /**
     * The banner is added to the container before it loads. The container is set to GONE (8) in
     * the error callback and to VISIBLE (0) in r().
     */
    public static void showBannerAd(final FrameLayout frameLayout, final Context context, int margin) {
        AdView adView = new AdView(context);
        adView.setAdUnitId(context.getString(R.string.admob_banner_id));
        adView.setAdSize(getAdSize(context, margin));
        frameLayout.addView(adView);
        adView.setAdListener(new s2.c_2() {
            @Override
            public void l(k_2 error) {
                super.l(error);
                if (Constants.debugMode) {
                    Toast.makeText(context, "" + error.a(), 0).show();
                }
                frameLayout.setVisibility(8);
            }

            @Override
            public void r() {
                frameLayout.setVisibility(0);
            }
        });
        m_2.a(context);
        loadBannerAd(adView);
    }

    /**
     * When enabled, any held ad is passed to d before a new load starts, so a later call can find
     * a fresh one. The load is requested even if nothing was held, and exceptions from the block
     * are caught and printed.
     */
    public static void showInterstitialAd(Activity activity, boolean enabled) {
        if (enabled) {
            try {
                b3.a_2 ad = interstitialAd;
                if (ad != null) {
                    ad.d(activity);
                    // skipNextLock is cleared only when an ad was present.
                    Constants.skipNextLock = false;
                }
                loadInterstitialAd(activity, Boolean.valueOf(enabled));
            } catch (Exception e) {
                e.printStackTrace();
                if (Constants.debugMode) {
                    Log.e("eds_error", e.getMessage());
                }
            }
        }
    }
}
