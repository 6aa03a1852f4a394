// Stand-in for the ad network's SDK: its ads load at once, on the main looper, and reach no network.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class Ad {

    AdListener listener;
    private boolean loaded;

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
