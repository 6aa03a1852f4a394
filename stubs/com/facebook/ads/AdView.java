// Stand-in for the ad network's SDK: a banner is a plain view with a word on it.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
        setText("Ad");
    }
}
