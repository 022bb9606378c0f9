// Stand-in for Google Mobile Ads' banner view, which no registry here serves: a plain view that
// "loads" its banner later on the main looper and then tells its AdListener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "loading banner " + adUnitId + " of " + adSize);
        // Always reports a load on the next main-looper turn; the real view fetches a banner over
        // the network and can fail.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null)
                adListener.onAdLoaded();
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
