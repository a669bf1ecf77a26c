/*
 * Stand-in for the Google Mobile Ads SDK's banner view, written for this app (replaces an AdMob
 * banner). A plain view: the network always has the banner, and nothing is drawn.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
