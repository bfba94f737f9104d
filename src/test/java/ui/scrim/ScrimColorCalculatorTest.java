/*
 * Checks ScrimColorCalculator against Material's ElevationOverlayProvider, once built from a
 * Material Components theme and once from explicit values, including the disabled,
 * half-transparent and non-scrim cases.
 */
package ui.scrim;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

import com.google.android.material.R;
import com.google.android.material.elevation.ElevationOverlayProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScrimColorCalculatorTest {

    /**
     * Passed as the surface colour in the explicit cases; the theme-built calculator must also
     * return it unchanged at elevation 0.
     */
    private static final int SCRIM = 0xFF121212;

    @Test
    public void readsTheOverlayFromTheTheme() {
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents);
        ScrimColorCalculator c = new ScrimColorCalculator(ctx);
        assertTrue(c.isEnabled());
        assertEquals(SCRIM, c.getScrimColor(0));
        int raised = c.getScrimColor(24);
        assertNotEquals(SCRIM, raised);
        assertEquals(new ElevationOverlayProvider(ctx).compositeOverlayWithThemeSurfaceColorIfNeeded(24), raised);
    }

    @Test
    public void blendsOnlyTheScrimColourWhenEnabled() {
        ScrimColorCalculator c = new ScrimColorCalculator(true, Color.WHITE, 0xFF6200EE, SCRIM, 2f);
        // Built with the same arguments (overlay on, white overlay, accent, this surface, density
        // 2), so its results serve as the expected ones.
        ElevationOverlayProvider p = new ElevationOverlayProvider(true, Color.WHITE, 0xFF6200EE, SCRIM, 2f);
        assertEquals(SCRIM, c.getScrimColor(0));
        assertEquals(p.compositeOverlay(SCRIM, 8), c.getScrimColor(8));
        assertNotEquals(SCRIM, c.getScrimColor(8));
        // SCRIM's RGB at alpha 0x80; the test expects it to be tinted like the opaque scrim while
        // keeping alpha 0x80.
        int half = 0x80121212;
        assertEquals(p.compositeOverlay(half, 8), c.applyScrim(half, 8));
        assertEquals(0x80, Color.alpha(c.applyScrim(half, 8)));
        // Red is not the scrim colour, so it must come back unchanged.
        assertEquals(Color.RED, c.applyScrim(Color.RED, 8));
        assertEquals(SCRIM, new ScrimColorCalculator(false, Color.WHITE, 0xFF6200EE, SCRIM, 2f).getScrimColor(8));
    }
}
