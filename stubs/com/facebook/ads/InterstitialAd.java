// Stand-in for the ad network's SDK: an interstitial is a plain full-screen dialog with a word on it.
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class InterstitialAd extends Ad {

    private final Context context;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void show() {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView word = new TextView(context);
        word.setText("Ad");
        dialog.setContentView(word);
        AdListener closed = listener;
        dialog.setOnDismissListener(d -> closed.onInterstitialDismissed(this));
        dialog.show();
    }
}
