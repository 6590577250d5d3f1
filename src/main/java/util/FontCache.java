/*
 * Loads asset typefaces with Typeface.createFromAsset and keeps them in a static map keyed by
 * asset path. Later requests for the same path get the same Typeface object back.
 */
package util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Asset fonts by path, each loaded once and then reused.
 */
public class FontCache {

    private static final HashMap<String, Typeface> fonts = new HashMap<>();

    public static Typeface getTypeface(Context context, String name) {
        Typeface typeface = fonts.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), name);
            fonts.put(name, typeface);
        }
        return typeface;
    }
}
