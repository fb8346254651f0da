/*
 * Checks XmlUtils.xmlToMap against the shipped default language pack and against damaged input.
 * The pack is found under assets/language by its Constant.DEFAUL_LANGUAGE prefix. One test checks
 * sample texts and a format pattern. Another scans the app's Java sources for each literal key
 * passed to getString and requires it in the pack. The last shows that a truncated file keeps the
 * entries parsed before the break, and that a missing file gives an empty map.
 */
package com.fennovel.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.AssetManager;

import com.fennovel.app.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmlUtilsTest {

    /** The default pack, found and parsed the way LanguageUtil does it. */
    private static Map<String, String> defaultPack() throws Exception {
        AssetManager vAsset = RuntimeEnvironment.getApplication().getAssets();
        Map<String, String> vMap = null;
        for (String vFile : vAsset.list("language")) {
            // If several files share the prefix, the last one listed wins. If none matches, vMap
            // stays null and the assertion below fails with the path it looked for.
            if (vFile.startsWith(Constant.DEFAUL_LANGUAGE)) vMap = XmlUtils.xmlToMap(vAsset.open("language/" + vFile));
        }
        assertNotNull("no assets/language/" + Constant.DEFAUL_LANGUAGE + "*", vMap);
        return vMap;
    }

    @Test
    public void defaultPackGivesTextsAndNullForMissingKeys() throws Exception {
        Map<String, String> vPack = defaultPack();
        assertEquals("OK", vPack.get("common_ok"));
        // app_version takes three arguments in order: version, line break and date.
        assertEquals("Version 2.1\nUpdated 2024-05-01",
                String.format(vPack.get("app_version"), "2.1", "\n", "2024-05-01"));
        assertNull(vPack.get("no_such_key"));
    }

    @Test
    public void defaultPackHoldsEveryKeyTheCodeReads() throws Exception {
        Map<String, String> vPack = defaultPack();
        // Matches languageUtil or LanguageUtil, an optional .getInstance(), then
        // .getString("key"), and captures the key. Keys passed through variables or built at
        // runtime are not seen.
        Pattern vCall = Pattern.compile("[lL]anguageUtil(?:\\.getInstance\\(\\))?\\s*\\.\\s*getString\\(\\s*\"([^\"]+)\"");
        // A relative path, resolved against the working directory, so the test must run from the
        // module root; otherwise the walk throws.
        try (Stream<Path> vFiles = Files.walk(Paths.get("src/main/java"))) {
            vFiles.filter(p -> p.toString().endsWith(".java")).forEach(p -> {
                try {
                    Matcher m = vCall.matcher(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
                    while (m.find()) assertTrue(p + ": " + m.group(1), vPack.containsKey(m.group(1)));
                } catch (java.io.IOException e) {
                    // forEach's lambda cannot throw checked exceptions, so read failures are
                    // rethrown unchecked and still fail the test.
                    throw new RuntimeException(e);
                }
            });
        }
        // The weekday keys are listed by hand because the source scan only finds keys written as
        // literals in getString calls.
        for (String vDay : new String[]{"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"}) {
            assertTrue(vDay, vPack.containsKey(vDay));
        }
    }

    @Test
    public void brokenOrMissingFileGivesEmptyMapWithoutThrowing() throws Exception {
        File vBroken = File.createTempFile("cmts_en_ALL_", ".xml");
        try (FileOutputStream vOut = new FileOutputStream(vBroken)) {
            // The file breaks off inside the second entry's name attribute, so only the first
            // entry is complete.
            vOut.write("<resources><string name=\"a\">A</string><string name=".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("A", XmlUtils.xmlToMap(vBroken).get("a"));
        assertTrue(vBroken.delete());
        // The file is gone after the delete; the parser must still return a map rather than null.
        assertFalse(XmlUtils.xmlToMap(vBroken) == null);
        assertTrue(XmlUtils.xmlToMap(vBroken).isEmpty());
    }
}
