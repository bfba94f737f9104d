/*
 * Boots MainActivity under Robolectric on a 360x640 dp xhdpi screen with native drawing, checks
 * the main menu, the version text and the single ad view, then renders the whole window to a PNG
 * file.
 */
package ru.quavilio.countries_of_the_world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ru.quavilio.countries_of_the_world.activity.MainActivity;

/**
 * Starts App and MainActivity as on a device and saves a picture of the first screen to
 * target/main-screen.png (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void startsToTheMainMenuWithVersionAndBanner() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.include_main).getVisibility());
        TextView version = activity.findViewById(R.id.tv_version);
        // The expected text is the version_app format filled with 1.32 and 32, so a change to
        // either value breaks this check.
        assertEquals(String.format(activity.getString(R.string.version_app), "1.32", 32), version.getText().toString());
        ViewGroup ads = activity.findViewById(R.id.ad_container);
        // Exactly one child, and it must be the AdView itself rather than a wrapper around it.
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, ads.getChildAt(0).getVisibility());

        View root = activity.getWindow().getDecorView();
        // The size comes from the qualifiers: 360 dp at xhdpi's density of 2 gives 720 pixels
        // wide, and createBitmap throws if either side is 0.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, so a missing target folder makes
        // FileOutputStream throw.
        try (FileOutputStream out = new FileOutputStream(new File("target", "main-screen.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
