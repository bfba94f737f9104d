// Stand-in for the mobile ads SDK's ad size, in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int width, height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // Anchored banner: the given width; 15% of the screen height, kept within 50..90 dp
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        int height = Math.round(context.getResources().getConfiguration().screenHeightDp * .15f);
        return new AdSize(widthDp, Math.max(50, Math.min(90, height)));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
