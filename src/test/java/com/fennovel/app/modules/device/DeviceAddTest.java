/*
 * Each test logs in, opens the device add screen from the Me tab and drives it, using settleOn to
 * wait for each screen. The first binds a typed IMEI, enters SOS numbers and saves. It then checks
 * the device info screen and its QR code, and saves again back to the main screen, where the
 * device is now listed. The second feeds a scan result and checks that the app moves to the
 * device's node. The third goes through refused IMEIs and refused SOS numbers.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.NavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Binding a device from the Me tab (typed or scanned IMEI), the node switch, then its SOS numbers. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAddTest {

    /**
     * Set only by openDeviceAdd; tearDown stops it, so each test must open the add screen first.
     */
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void bindsTypedImeiThenSetsSosNumbersAndSaves() throws Exception {
        Activity add = openDeviceAdd();
        ((EditText) add.findViewById(R.id.common_imei_text)).setText("358240051111151");
        add.findViewById(R.id.user_button_add).performClick();
        Activity sos = settleOn(SOSNumberActivity.class);
        assertEquals("Device added", ShadowToast.getTextOfLatestToast());

        ((EditText) sos.findViewById(R.id.sos_number_one_et)).setText("351912345678");
        ((EditText) sos.findViewById(R.id.sos_number_three_et)).setText("112");
        ((NavigationView) sos.findViewById(R.id.nav_bar)).getRightButton().performClick();
        // Saving the SOS numbers moves on to the device info screen, which shows the name the
        // server gives the device.
        Activity info = settleOn(MineInfoActivity.class);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(host.describe(), host.texts().contains("Tracker 151"));
        info.findViewById(R.id.modification_device_qrcode).performClick();
        // The QR image on the modify screen must decode back to the bound IMEI.
        assertEquals("358240051111151", qrText(settleOn(MineInfoModifyActivity.class)));
        host.current().onBackPressed();
        host.settle();
        // On this path the user_button_unbind button reads Save, and tapping it returns to the
        // main screen.
        assertEquals("Save", ((TextView) info.findViewById(R.id.user_button_unbind)).getText().toString());
        info.findViewById(R.id.user_button_unbind).performClick();
        host.settle();

        host.current(MainActivity.class);
        // The newly bound IMEI must appear in the home list of devices.
        assertTrue(HomeFragment.mAllDevice.stream().anyMatch(d -> "358240051111151".equals(d.imei)));
    }

    @Test
    public void bindsScannedImeiOnItsNodeAfterLoggingInThere() throws Exception {
        Activity add = openDeviceAdd();
        add.findViewById(R.id.scan).performClick();
        Activity scanner = settleOn(CustomScanActivity.class);
        // the camera is hardware no machine here has: the scanner's result, as CaptureManager returns it
        scanner.setResult(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "358240051111177"));
        scanner.finish();
        // Finishing the scanner hands its result to the add screen, which copies SCAN_RESULT into
        // the IMEI field.
        host.settle();
        assertEquals("358240051111177", ((EditText) add.findViewById(R.id.common_imei_text)).getText().toString());

        add.findViewById(R.id.user_button_add).performClick();
        settleOn(SOSNumberActivity.class);
        // Binding this IMEI moves the app to the asia node on the local server. That URL must
        // become the live API host and be stored under "node", and the device list afterwards
        // includes the device from that node.
        String node = "http://127.0.0.1:" + host.server.port() + "/asia/";
        assertEquals(node, Constant.API_HOST);
        assertEquals(node, new SPUtil(host.app).getString("node", ""));
        assertTrue(HomeFragment.mAllDevice.stream().anyMatch(d -> "Tracker 177".equals(d.deviceName)));
    }

    @Test
    public void refusesEmptyUnknownOrOwnImeiAndBadSosNumbers() throws Exception {
        Activity add = openDeviceAdd();
        EditText imei = add.findViewById(R.id.common_imei_text);
        // Each pair is the typed IMEI and the toast it must produce: empty, unknown to the server,
        // and already on the account. In every case the add screen stays open.
        String[][] cases = {{"", "The IMEI cannot be empty"}, {"358240051119999", "Unknown IMEI"},
                {"358240051111110", "This device is already on your account"}};
        for (String[] c : cases) {
            imei.setText(c[0]);
            add.findViewById(R.id.user_button_add).performClick();
            host.settle();
            // The input is the assertion message, so a failure names the case that broke.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            host.current(DeviceAddActivity.class);
        }

        imei.setText("358240051111151");
        add.findViewById(R.id.user_button_add).performClick();
        Activity sos = settleOn(SOSNumberActivity.class);
        // Four refusals: all empty; a short first number; a valid first with a short second; a
        // valid first with a 21-digit third. Each must give the same toast and leave the screen
        // open.
        String[][] numbers = {{"", "", ""}, {"12", "", ""}, {"351912345678", "12", ""},
                {"351912345678", "", "351912345678901234567"}};
        for (String[] n : numbers) {
            // Toasts are cleared so that the toast read below must come from this case, not an
            // earlier one.
            ShadowToast.reset();
            ((EditText) sos.findViewById(R.id.sos_number_one_et)).setText(n[0]);
            ((EditText) sos.findViewById(R.id.sos_number_two_et)).setText(n[1]);
            ((EditText) sos.findViewById(R.id.sos_number_three_et)).setText(n[2]);
            ((NavigationView) sos.findViewById(R.id.nav_bar)).getRightButton().performClick(); // checked before sending
            assertEquals(String.join(",", n), "Please enter a phone number", ShadowToast.getTextOfLatestToast());
            host.current(SOSNumberActivity.class);
        }
    }

    /** From the start: login, the Me tab, its "+" button. */
    private Activity openDeviceAdd() throws Exception {
        host = AppHost.start();
        host.login("demo", "demo123");
        MainActivity main = host.current(MainActivity.class);
        main.findViewById(R.id.main_rb_me).performClick();
        host.settle();
        main.findViewById(R.id.add).performClick();
        return settleOn(DeviceAddActivity.class);
    }

    /** Settles until the app rests on that screen (or nothing more happens) and returns it. */
    private <T extends Activity> T settleOn(Class<T> screen) throws Exception {
        // Settles until that screen is on top or settling stops; current(screen) then fails if it
        // never arrived.
        host.settle(() -> screen.isInstance(host.current()), 1500);
        return host.current(screen);
    }

    /**
     * Reads the bitmap shown in mImageCode, copies its pixels, and decodes it with ZXing's
     * QRCodeReader. The decoder throws if the image holds no readable QR code.
     */
    static String qrText(Activity modify) throws Exception {
        Bitmap qr = ((BitmapDrawable) ((ImageView) modify.findViewById(R.id.mImageCode)).getDrawable()).getBitmap();
        int w = qr.getWidth();
        int h = qr.getHeight();
        int[] pixels = new int[w * h];
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        // RGBLuminanceSource turns the pixels into brightness and HybridBinarizer into black and
        // white before decoding.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
