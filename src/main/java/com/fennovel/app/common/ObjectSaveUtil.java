/*
 * Serializes one object with Java serialization, Base64-encodes the bytes and stores them under a
 * single key, so each save replaces the previous one; readObject runs the same steps in reverse.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps one Serializable object (the last selected device) in SharedPreferences.
 */
public class ObjectSaveUtil {
    private static final String PREFS_NAME = "object_save";
    private static final String KEY = "object";

    public static void saveObject(Context context, Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            // apply writes in the background; a serialization failure, such as a field that is not
            // Serializable, is only printed and leaves the earlier value in place.
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(KEY, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** null when nothing is stored or it cannot be read. */
    public static Object readObject(Context context) {
        String text = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY, null);
        if (text == null) {
            return null;
        }
        try {
            // The NO_WRAP flag matches the one in saveObject; any decode, stream or class error,
            // e.g. after a stored class changed shape, makes the method return null.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
