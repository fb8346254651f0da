package com.fennovel.map;

import java.util.Locale;

public class AppUtil {
    /**
     * The system language and country, e.g. "zh-CN" or "en-US" ("en" without a country); the
     * address language when none is saved.
     */
    public static String getLanguageCountry() {
        Locale locale = Locale.getDefault();
        // The parts are joined with '-', the form Locale.forLanguageTag reads in Map.getAddress. A
        // locale with no country gives just the language.
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }
}
