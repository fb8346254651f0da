package com.fennovel.app.common;

import android.content.Context;

/**
 * Text of a server reply code, from the language pack key "ret_code_&lt;code&gt;".
 */
public class RetCode {

    /**
     * Never throws: a code without its own text gives the generic failure text with the code, e.g.
     * "Request failed. (4711)".
     */
    public static String getCodeMsg(Context ctx, int code) {
        String msg = text("ret_code_" + code);
        if (msg == null) {
            String generic = text("protocol_send_failure_and_error_code");
            // If the generic text is missing too, only the code is returned, e.g. "(4711)".
            msg = (generic == null ? "" : generic + " ") + "(" + code + ")";
        }
        return msg;
    }

    /** null when the language pack has no such key (or is not loaded). */
    private static String text(String key) {
        try {
            // Any failure of the language pack counts as a missing key.
            return LanguageUtil.getInstance().getString(key);
        } catch (Exception e) {
            return null;
        }
    }
}
