/*
 * Round-trips a JSON reply containing non-ASCII text through ZipUtils, and checks that an empty
 * string survives the trip too. It also checks that uncompressing text that was never compressed
 * throws IOException.
 */
package com.fennovel.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

/** Replies travel compressed from the service to the screens; failure texts travel plain. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZipUtilsTest {

    @Test
    public void uncompressRestoresWhatCompressMade() throws IOException {
        // The Chinese characters, umlauts and check mark show that the text encoding is kept in
        // both directions.
        String reply = "{\"code\":0,\"data\":{\"deviceName\":\"车辆 Ünïcode ✓\",\"lat\":\"22.5\"}}";
        String packed = ZipUtils.compress(reply);
        // The packed form must differ from the input, so compress cannot pass text through
        // unchanged.
        assertNotEquals(reply, packed);
        assertEquals(reply, ZipUtils.uncompress(packed));
        assertEquals("", ZipUtils.uncompress(ZipUtils.compress("")));
    }

    @Test(expected = IOException.class)
    public void plainFailureTextIsRefused() throws IOException {
        // A typical network failure message, given as if it were a reply; it must be refused, not
        // turned into text.
        ZipUtils.uncompress("Failed to connect to /127.0.0.1:8080");
    }
}
