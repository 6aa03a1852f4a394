// Stand-in for the ad network's SDK: a native ad with a plain numbered title.
package com.facebook.ads;

public class NativeAd extends Ad {

    private static int count;
    private final String title = "Sponsored " + ++count;

    public String getAdTitle() {
        return title;
    }
}
