/*
 * Reads the language part of the JVM's current default locale on every call.
 */
package com.seltarex.util;

import java.util.Locale;

public final class Language {

    private Language() {
    }

    /**
     * @return the language code of the device, e.g. "de"
     */
    public static String getDefaultLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
