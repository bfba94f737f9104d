// Stand-in for the mobile ads SDK's banner: no network; a load shows a plain "Ad" strip.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdView extends LinearLayout {
    private AdSize size;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        this.size = size;
    }

    // No ads are fetched, so the unit id leads nowhere
    public void setAdUnitId(String id) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (size == null) throw new IllegalStateException("Ad size not set");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            float density = getResources().getDisplayMetrics().density;
            TextView strip = new TextView(getContext());
            strip.setText("Ad");
            strip.setGravity(Gravity.CENTER);
            strip.setTextColor(Color.WHITE);
            strip.setBackgroundColor(Color.DKGRAY);
            removeAllViews();
            addView(strip, new LayoutParams(Math.round(size.getWidth() * density), Math.round(size.getHeight() * density)));
            if (listener != null) listener.onAdLoaded();
        });
    }

    // Nothing refreshes here, so there is nothing to pause
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }
}
