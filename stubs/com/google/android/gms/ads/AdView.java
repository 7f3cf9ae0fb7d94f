// Stand-in for Google Mobile Ads (an ad service, not rebuilt): a banner that shows only its own
// background, inflated from the activity's layout.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
