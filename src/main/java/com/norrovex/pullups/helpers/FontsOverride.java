/*
 * Replaces one of Typeface's static default faces with a font loaded from the app assets by
 * writing the static field through reflection. Any view that asks for that default afterwards
 * draws with the new font.
 */
package com.norrovex.pullups.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static default faces (DEFAULT, MONOSPACE, SERIF, SANS_SERIF) with a
 * font from the assets, so every view using that default draws with it.
 */
public class FontsOverride {

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            // The name must be one of Typeface's static fields, e.g. "SERIF"; any other name
            // throws NoSuchFieldException.
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            // Lets reflection write the field despite its access modifiers; the null target in set
            // is because the field is static.
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
            // runs in Application.onCreate: a missing field or font keeps the system default
            e.printStackTrace();
        }
    }
}
