/*
 * Loads fonts from the assets once per asset name and hands the same Typeface to every later
 * caller.
 */
package com.seltarex.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates typefaces from font files in the assets, each file once.
 */
public final class TypefaceFactory {

    /**
     * Shared by the whole process and never cleared. The method is synchronized on the class, so
     * two concurrent first loads of one name create a single Typeface.
     */
    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    private TypefaceFactory() {
    }

    /**
     * @return the typeface, or null (the default typeface) for a null name
     */
    public static synchronized Typeface createFontFromAssets(Context context, String assetName) {
        if (assetName == null) {
            return null;
        }
        Typeface typeface = cache.get(assetName);
        if (typeface == null) {
            // Only the first caller's context is used to read a given asset.
            typeface = Typeface.createFromAsset(context.getAssets(), assetName);
            cache.put(assetName, typeface);
        }
        return typeface;
    }
}
