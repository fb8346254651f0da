/*
 * Groups independent static helpers with no shared state beyond three precompiled constants. The
 * weekday and language helpers read from LanguageUtil and SharedPre; the rest work from their
 * arguments and platform services.
 */
package com.fennovel.app.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens.
 */
public class Functions {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to "sunday"; the entries are
     * language pack keys.
     */
    private static final String[] WEEK_KEYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * An optional leading plus then 5 to 20 digits only, so spaces or dashes fail, e.g.
     * "+8613800000000" matches.
     */
    private static final Pattern PHONE = Pattern.compile("^\\+?\\d{5,20}$");

    public static View findViewById(Activity activity, int id) {
        return activity == null ? null : activity.findViewById(id);
    }

    public static View findViewById(View root, int id) {
        return root == null ? null : root.findViewById(id);
    }

    /** 0 = no connection, 1 = Wi-Fi, 2 = mobile or other. */
    public static int getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than Wi-Fi, such as Ethernet, counts as 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static Bitmap replaceBitmapColor(Bitmap src, int oldColor, int newColor) {
        // Works on a mutable ARGB_8888 copy so src is left as it was; colors are compared as exact
        // ARGB ints, so a pixel differing only in alpha is not replaced.
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == oldColor) {
                pixels[i] = newColor;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Weekday name of a "yyyy-MM-dd" date, from the language pack. */
    public static String dateToWeek(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            // The parser is lenient and ignores trailing text, so "2024-13-01" is read as
            // 2025-01-01 and "2024-03-05 10:00" as 2024-03-05.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException e) {
            return "";
        }
        return LanguageUtil.getInstance().getString(WEEK_KEYS[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /** true if any argument is null or empty. */
    public static boolean isEmptys(String... strings) {
        for (String s : strings) {
            // Whitespace-only text counts as empty; a call with no arguments returns false.
            if (isEmpty(s)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** Google edition accounts are e-mail addresses; other editions also take phone numbers. */
    public static boolean accountMatch(String mapType, String account) {
        if (account == null) {
            return false;
        }
        if ("google".equals(mapType)) {
            return EMAIL.matcher(account).matches();
        }
        return EMAIL.matcher(account).matches() || PHONE.matcher(account).matches();
    }

    /** Chinese UI gets the "yyyy年M月" titles, every other language "M/yyyy". */
    public static boolean isEngLanguageLocation(Context context) {
        // Any stored value other than exactly "zh", such as "zh-CN", gives true.
        return !SharedPre.getInstance(context).getLanguage().equals("zh");
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Offset of the phone's time zone now, e.g. "+08:00". */
    public static String getTimeZone() {
        // The offset is taken at the current instant, so daylight saving is included; sign and
        // size are split before formatting, so -210 minutes gives "-03:30".
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = minutes < 0 ? '-' : '+';
        minutes = Math.abs(minutes);
        return String.format(Locale.US, "%c%02d:%02d", sign, minutes / 60, minutes % 60);
    }
}
