package com.talvetor.xhafe.earthquakepro.models;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.talvetor.xhafe.earthquakepro.R;

/**
 * Controlador de estilos de la app
 */
public class ResourceManager {

    /**
     * Obtiene un drawable a partir del atributo de la app
     *
     * @param context    Contexto
     * @param attrColors Atributo de tema
     * @return Drawable
     */
    public static Drawable getAttributeDrawable(Context context, int attrColors) {
        TypedValue typedValue = new TypedValue();
        // Passing true follows attribute references, so resourceId names the final resource.
        context.getTheme().resolveAttribute(attrColors, typedValue, true);
        // resourceId is 0 when the attribute does not resolve to a resource reference.
        int resColor = typedValue.resourceId;
        Drawable drawable = null;

        // A missing resource is only logged and the method returns null, so callers must handle
        // null.
        try {
            drawable = context.getResources().getDrawable(resColor);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return drawable;
    }

    /**
     * Obtiene un drawable a partir del valor de magnitud del sismo
     *
     * @param context Contexto
     * @param value   Valor de Magnitud
     * @return Drawable
     */
    public static Drawable getColorResourceFromNumber(Context context, int value) {
        // Bands are inclusive at the lower bound: 6 and up gives red, 3 gives yellow, below 3
        // gives green.
        if (value >= 6) {
            return context.getResources().getDrawable(R.drawable.circle_red);
        } else if (value >= 5) {
            return context.getResources().getDrawable(R.drawable.circle_dark_orange);
        } else if (value >= 4) {
            return context.getResources().getDrawable(R.drawable.circle_orange);
        } else if (value >= 3) {
            return context.getResources().getDrawable(R.drawable.circle_yellow);
        } else {
            return context.getResources().getDrawable(R.drawable.circle_green);
        }
    }

    /**
     * Obtiene un drawable a partir del valor de magnitud del sismo
     *
     * @param context Contexto
     * @param value   Valor de Magnitud
     * @return Drawable
     */
    public static Drawable getColorResourceFromNumber(Context context, double value) {
        // These are the same bands as the int version; 4.99 stays orange and 5.0 becomes dark
        // orange.
        if (value >= 6.0d) {
            return context.getResources().getDrawable(R.drawable.circle_red);
        } else if (value >= 5.0d) {
            return context.getResources().getDrawable(R.drawable.circle_dark_orange);
        } else if (value >= 4.0d) {
            return context.getResources().getDrawable(R.drawable.circle_orange);
        } else if (value >= 3.0d) {
            return context.getResources().getDrawable(R.drawable.circle_yellow);
        } else {
            return context.getResources().getDrawable(R.drawable.circle_green);
        }
    }

    /**
     * Obtiene una color a partir del valor de magnitud del sismo
     *
     * @param value Valor de magnitud del sismo
     * @return Color resource
     */
    public static int getPrimaryColorFromValue(double value) {
        // Returns a color resource ID, not a color value, using the same magnitude bands as the
        // drawables.
        if (value >= 6.0d) {
            return R.color.colorPrimaryM6;
        } else if (value >= 5.0d) {
            return R.color.colorPrimaryM5;
        } else if (value >= 4.0d) {
            return R.color.colorPrimaryM4;
        } else if (value >= 3.0d) {
            return R.color.colorPrimaryM3;
        } else {
            return R.color.colorPrimaryM2;
        }
    }

    /**
     * Obtiene un tema a partir del valor de magnitud del sismo
     *
     * @param value Valor de magnitud del sismo
     * @return Style ID
     */
    public static int getThemeResourceFromValue(double value) {
        // The theme bands match the color bands, so M5 covers 5.0 up to just below 6.0.
        if (value >= 6.0d) {
            return R.style.DetailThemeM6;
        } else if (value >= 5.0d) {
            return R.style.DetailThemeM5;
        } else if (value >= 4.0d) {
            return R.style.DetailThemeM4;
        } else if (value >= 3.0d) {
            return R.style.DetailThemeM3;
        } else {
            return R.style.DetailThemeM2;
        }
    }
}
