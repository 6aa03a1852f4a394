// Stand-in for the ad network's SDK: what an ad tells the app.
package com.facebook.ads;

public interface AdListener {

    void onAdLoaded(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
