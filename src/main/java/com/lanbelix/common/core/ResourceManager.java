/*
 * Static helpers that turn Android resource ids, theme attributes and numeric levels into strings,
 * drawables, bitmaps and theme style ids, each reading through the Context passed in. The three
 * level mappers share one banding: 6 and up, 5, 4, 3, and everything below 3.
 */
package com.lanbelix.common.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.lanbelix.common.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Class to manage resources.
 */
public final class ResourceManager {

    /**
     * Retrieves the contents of the file stored in the given rawResourceId
     *
     * @param context       Context object
     * @param rawResourceId Int denoting the id of the raw resource
     * @return String, or null if reading fails
     */
    public static String getRaw(
            final Context context,
            final int rawResourceId
    ) {
        // The reader chain wraps this stream, so closing the BufferedReader in the finally block
        // also closes the raw resource.
        InputStream inputStream = context
                .getResources()
                .openRawResource(rawResourceId);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();
        try {
            while ((line = buffreader.readLine()) != null) {
                // readLine strips the line terminator, so each line gets a single '\n' back; the
                // result ends with '\n' unless it is empty, and '\r\n' endings come out as '\n'.
                text.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The finally block still closes the reader before null reaches the caller.
            return null;
        } finally {
            try {
                buffreader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return text.toString();
    }

    public static Drawable getDrawable(Context context, int id) {
        TypedValue attribute = new TypedValue();
        // Here id is a theme attribute, not a drawable id; resolving with references followed
        // leaves the referenced drawable's id in resourceId.
        context.getTheme().resolveAttribute(id, attribute, true);
        return ContextCompat.getDrawable(context, attribute.resourceId);
    }

    public static Drawable getDrawableFromValue(Context context, int value) {
        // Integer bands: 7 or more also gives red, while 2, 0 or negatives give green, matching
        // getDrawableFromIntensity for whole numbers.
        if (value >= 6) {
            return ContextCompat.getDrawable(context, R.drawable.circle_background_red);
        } else if (value == 5) {
            return ContextCompat.getDrawable(context, R.drawable.circle_background_orangedark);
        } else if (value == 4) {
            return ContextCompat.getDrawable(context, R.drawable.circle_background_orange);
        } else if (value == 3) {
            return ContextCompat.getDrawable(context, R.drawable.circle_background_yellow);
        } else {
            return ContextCompat.getDrawable(context, R.drawable.circle_background_green);
        }
    }

    public static Drawable getDrawableFromIntensity(Context context, double intensity) {
        // Fractional values fall to the band below, so 4.7 gives orange and 2.99 gives green.
        if (intensity >= 6) {
            return ContextCompat.getDrawable(context, R.drawable.circle_background_red);
        } else if (intensity >= 5) {
            return ContextCompat.getDrawable(context, R.drawable.circle_background_orangedark);
        } else if (intensity >= 4) {
            return ContextCompat.getDrawable(context, R.drawable.circle_background_orange);
        } else if (intensity >= 3) {
            return ContextCompat.getDrawable(context, R.drawable.circle_background_yellow);
        } else {
            return ContextCompat.getDrawable(context, R.drawable.circle_background_green);
        }
    }

    /**
     * Returns a style resource id on the same bands, with anything under 3 mapped to
     * ThemeDetailM2.
     */
    public static int getThemeStyleFromIntensity(double intensity) {
        if (intensity >= 6) {
            return R.style.ThemeDetailM6;
        } else if (intensity >= 5) {
            return R.style.ThemeDetailM5;
        } else if (intensity >= 4) {
            return R.style.ThemeDetailM4;
        } else if (intensity >= 3) {
            return R.style.ThemeDetailM3;
        } else {
            return R.style.ThemeDetailM2;
        }
    }

    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // The bitmap takes the drawable's intrinsic pixel size, and ARGB_8888 keeps transparency.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        // A drawable with no bounds set has an empty rectangle and draws nothing; these bounds
        // make it fill the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
