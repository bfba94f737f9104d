package ui.scrim;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

/**
 * Computes the scrim color expected for a given elevation.
 */
public class ScrimColorCalculator {

    private static final int OVERLAY_ALPHA = (int) Math.round(0.02 * 255);

    private final boolean enabled;
    private final int overlayColor;
    private final int tintColor;
    private final int scrimColor;
    private final float elevationScale;

    public ScrimColorCalculator(Context context) {
        this(
                MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
                MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0),
                MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0),
                MaterialColors.getColor(context, R.attr.colorSurface, 0),
                context.getResources().getDisplayMetrics().density);
    }

    public ScrimColorCalculator(boolean enabled, int overlayColor, int tintColor, int scrimColor, float elevationScale) {
        this.enabled = enabled;
        this.overlayColor = overlayColor;
        this.tintColor = tintColor;
        this.scrimColor = scrimColor;
        this.elevationScale = elevationScale;
    }

    /**
     * Returns true if the given color, ignoring its alpha, matches the base scrim color.
     */
    private boolean matchesScrimColor(int scrimColor) {
        // We drop the alpha component
        return (ColorUtils.setAlphaComponent(scrimColor, 255) == this.scrimColor);
    }

    /**
     * Returns the scrim alpha to apply for a given elevation.
     */
    public float getElevationAlpha(float elevation) {
        if (elevationScale <= 0F || elevation <= 0F) {
            return 0F;
        }
        // Map the elevation to its pixels equivalent
        float logAlpha = (float) Math.log1p(elevation / elevationScale);
        float alpha = (2F + logAlpha * (9F / 2F)) / 100F;
        // Alpha can not exceed 1
        return Math.min(alpha, 1F);
    }

    /**
     * Returns the scrim color that would result of drawing the given color over a scrim with the given
     * elevation.
     */
    public int blendScrimColor(int sourceColor, float elevation) {
        float alpha = getElevationAlpha(elevation);
        int sourceAlpha = Color.alpha(sourceColor);
        // We lose opacity down the stack (we treat the source as opaque and apply the alpha afterwards)
        int opaqueSourceColor = ColorUtils.setAlphaComponent(sourceColor, 255);
        // First combine the source with the overlay color.
        int blendedColor = MaterialColors.layer(opaqueSourceColor, overlayColor, alpha);
        // Then combine the result with the tint color.
        if (alpha > 0 && tintColor != Color.TRANSPARENT) {
            blendedColor =
                    MaterialColors.layer(
                            blendedColor, ColorUtils.setAlphaComponent(tintColor, OVERLAY_ALPHA));
        }
        // Apply alpha to the final
        return ColorUtils.setAlphaComponent(blendedColor, sourceAlpha);
    }

    /**
     * Returns the scrim color that would result of drawing the given color over a scrim with the given
     * elevation, if this calculator is enabled and the source color matches the base scrim color;
     * otherwise returns the source color unchanged.
     */
    public int applyScrim(int sourceColor, float elevation) {
        if (enabled && matchesScrimColor(sourceColor)) {
            return blendScrimColor(sourceColor, elevation);
        } else {
            return sourceColor;
        }
    }

    /**
     * Returns the scrim color at the given elevation.
     */
    public int getScrimColor(float elevation) {
        return applyScrim(scrimColor, elevation);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
