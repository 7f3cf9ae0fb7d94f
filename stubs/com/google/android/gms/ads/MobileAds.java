// Stand-in for Google Mobile Ads (an ad service, not rebuilt): only the members the game calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** Nothing to set up: this stand-in serves no ads. */
    public static void initialize(Context context, String applicationCode) {
    }
}
