/*
 * Round-trips strings through UTF-8, GZIP and Base64 with NO_WRAP, so compress yields one line
 * with no breaks, and uncompress undoes the steps in reverse order. Both report problems by
 * throwing IOException rather than returning null.
 */
package com.fennovel.app.common;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Reply bodies travel from the service to the screens as GZIP + Base64 text (UTF-8).
 */
public class ZipUtils {

    public static String compress(String str) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes(StandardCharsets.UTF_8));
        gzip.close();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Throws IOException when the text is not compressed (failure events carry plain text).
     */
    public static String uncompress(String str) throws IOException {
        if (str == null) {
            throw new IOException("nothing to uncompress");
        }
        byte[] bytes;
        try {
            bytes = Base64.decode(str, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new IOException("not compressed text", e);
        }
        // Text that is valid Base64 but not GZIP fails here with a ZipException, which is also an
        // IOException.
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
