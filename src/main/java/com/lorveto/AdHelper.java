/*
 * Keeps a single ad helper tied to the most recent activity and runs every ad through it. Each ad
 * gets this helper as its listener before it loads, so all load callbacks arrive at onAdLoaded.
 * That callback shows the start interstitial as soon as it is ready and collects native ads until
 * the requested number has arrived. The exit interstitial is loaded in onResume and shown on back.
 * Dismissing it, or pressing back with no loaded exit ad, finishes the activity, so onResume must
 * run before showAppExitInterstitial for an exit ad to appear.
 */
package com.lorveto;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;

public class AdHelper implements AdListener {

    /**
     * Public and static so callers can poll it. It turns true when every requested native ad has
     * loaded, and initializeNativeAds sets it back to false.
     */
    public static boolean nativeAdsLoaded;
    private static AdHelper instance;

    private Activity activity;
    private InterstitialAd startInterstitial;
    private InterstitialAd exitInterstitial;
    private int nativeAdsRequested;
    private final ArrayList<NativeAd> nativeAds = new ArrayList<NativeAd>();

    // The one helper, working on the activity that asked for it last.
    public static AdHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AdHelper();
        }
        // The cast means the context passed in must be an Activity, or it throws
        // ClassCastException.
        instance.activity = (Activity) context;
        return instance;
    }

    /**
     * The listener is set before loadAd so the load callback reaches onAdLoaded. The ad is
     * returned so callers can assign and load in one expression.
     */
    private <T extends Ad> T load(T ad) {
        ad.setAdListener(this);
        ad.loadAd();
        return ad;
    }

    public void showAppStartInterstitial() {
        // Only starts the load; onAdLoaded shows this ad once the loaded ad is this same object.
        startInterstitial = load(new InterstitialAd(activity));
    }

    public void showAppExitInterstitial() {
        // With no exit ad yet (onResume never ran) or one still loading, the activity finishes at
        // once.
        if (exitInterstitial != null && exitInterstitial.isAdLoaded()) {
            exitInterstitial.show();
        } else {
            activity.finish();
        }
    }

    public void initializeNativeAds(int count) {
        nativeAdsLoaded = false;
        nativeAds.clear();
        // With count 3 the flag turns true on the third loaded ad; with count 0 nothing loads and
        // the flag stays false.
        nativeAdsRequested = count;
        for (int i = 0; i < count; i++) {
            load(new NativeAd());
        }
    }

    public ArrayList<NativeAd> getNativeAds() {
        return nativeAds;
    }

    public void addBanner(RelativeLayout holder) {
        holder.addView(new AdView(activity));
    }

    public void onResume() {
        // Each resume requests a fresh exit ad and replaces the previous reference.
        exitInterstitial = load(new InterstitialAd(activity));
    }

    public void onStop() {
        startInterstitial.destroy();
        exitInterstitial.destroy();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Identity comparison; a loaded exit interstitial matches neither branch, so it waits for
        // showAppExitInterstitial.
        if (ad == startInterstitial) {
            startInterstitial.show();
        } else if (ad instanceof NativeAd) {
            nativeAds.add((NativeAd) ad);
            nativeAdsLoaded = nativeAds.size() == nativeAdsRequested;
        }
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Only the exit ad ends the activity; dismissing the start ad leaves the app open.
        if (ad == exitInterstitial) {
            activity.finish();
        }
    }
}
