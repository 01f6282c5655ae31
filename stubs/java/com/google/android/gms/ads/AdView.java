// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a banner that serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This stub only writes a log line, unlike the SDK's AdView, which fetches and shows a banner.
     */
    public void loadAd(AdRequest request) {
        Log.d("Ads", "banner ad requested; the stand-in serves none");
    }
}
