package com.fennovel.app.common;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a language pack: {@code <resources><string name="key">text</string>...</resources>} (UTF-8),
 * the same format for the packs in assets/language and the ones downloaded into the cache dir.
 */
public class XmlUtils {

    /** Key to text of every string in the pack; what was read before an error, empty if none. Closes the stream. */
    public static Map<String, String> xmlToMap(InputStream pIn) {
        Map<String, String> vMap = new HashMap<String, String>();
        try {
            XmlPullParser vParser = Xml.newPullParser();
            // The encoding is fixed to UTF-8 whatever the XML declaration says.
            vParser.setInput(pIn, "UTF-8");
            for (int vType = vParser.getEventType(); vType != XmlPullParser.END_DOCUMENT; vType = vParser.next()) {
                // "string" elements are taken at any depth, not only as children of resources.
                if (vType == XmlPullParser.START_TAG && "string".equals(vParser.getName())) {
                    String vKey = vParser.getAttributeValue(null, "name");
                    // nextText() throws on markup nested inside a string element. Reading then
                    // stops, and the entries read so far are kept.
                    String vText = vParser.nextText();
                    // Strings without a name are skipped. For a key that appears twice, the later
                    // text wins.
                    if (vKey != null) vMap.put(vKey, vText);
                }
            }
        } catch (Exception e) {
            LogUtil.log("language pack: " + e);
        } finally {
            try {
                // The stream is closed on success and on error alike.
                pIn.close();
            } catch (Exception ignored) {
            }
        }
        return vMap;
    }

    public static Map<String, String> xmlToMap(File pFile) {
        try {
            // A missing or unreadable file gives an empty map, the same as an empty pack.
            return xmlToMap(new FileInputStream(pFile));
        } catch (Exception e) {
            LogUtil.log("language pack: " + e);
            return new HashMap<String, String>();
        }
    }
}
