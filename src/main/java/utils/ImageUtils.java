package utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

import ru.quavilio.countries_of_the_world.R;
import ru.quavilio.countries_of_the_world.model.Country;

/**
 * Image, screen and list helpers shared by the screens.
 */
public final class ImageUtils {

    private static final int BLUR_RADIUS = 4;
    private static final int BLUR_SCALE = 4;

    /**
     * Titles of the question types 0 to 8, in the order of the quiz codes.
     */
    private static final int[] TYPE_TITLES = {
            R.string.type_flag, R.string.type_emblem, R.string.type_capital, R.string.type_continent,
            R.string.type_government, R.string.type_currency, R.string.type_language,
            R.string.type_domain, R.string.type_phone};

    /**
     * The id of the resource of that name and type in this app, or 0 if there is none.
     */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Decodes the drawable of that name, halving it until it fits in reqWidth x reqHeight; null
     * when there is no such image.
     */
    public static Bitmap loadBitmap(Context context, String name, int reqWidth, int reqHeight) {
        final int id = getResourceId(context, name, "drawable");
        if (id == 0) return null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), id, options);
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > reqWidth
                || options.outHeight / options.inSampleSize > reqHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), id, options);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * A blurred copy, a quarter of the size: each pixel is the mean of its neighbours within
     * BLUR_RADIUS, horizontally and then vertically.
     */
    public static Bitmap blur(Context context, Bitmap source) {
        final int width = Math.max(1, source.getWidth() / BLUR_SCALE);
        final int height = Math.max(1, source.getHeight() / BLUR_SCALE);
        final Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        final int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        final int[] pass = new int[pixels.length];
        boxBlur(pixels, pass, width, height, 1, width);
        boxBlur(pass, pixels, height, width, width, 1);
        final Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each line of length along step; lines start lineStep apart.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            final int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - BLUR_RADIUS); k <= Math.min(length - 1, i + BLUR_RADIUS); k++) {
                    final int c = in[start + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    count++;
                }
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
            }
        }
    }

    /**
     * The name of this process; AdmobAds asks for it from API 28 on only.
     */
    public static String getProcessName(Context context) {
        return Application.getProcessName();
    }

    public static int getTypeTitle(int type) {
        return TYPE_TITLES[type];
    }

    public static List<Country> filterByContinent(List<Country> countries, String continent) {
        final List<Country> result = new ArrayList<>();
        for (Country country : countries) {
            if (country.getContinent().equals(continent)) result.add(country);
        }
        return result;
    }

    private ImageUtils() {
    }
}
