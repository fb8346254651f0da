/*
 * Drives the real app under Robolectric through an AppHost and checks the device detail and
 * account security screens. Each test logs in as demo and walks from the Me tab to a device's
 * detail screen (openDetail) or to account security (openAccountSecurity), both of which go
 * through meTab, which starts the host. The test then clicks as a user would and checks views,
 * toasts, dialogs and the shared state in GlobalData and HomeFragment.mAllDevice. Field edits go
 * through edit, and photo uploads go through pickPhoto, which acts as the image picker by writing
 * a red JPEG and returning it as the picker's result.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;

import com.fennovel.app.AppHost;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.NavigationView;
import com.fennovel.jmuxkit.widget.compound.JMOperateShowLayout;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** Device detail (Me tab, My devices): edits, QR code, commands page, unbind, photo; and the account's own edits. */
@RunWith(RobolectricTestRunner.class)
public class MineInfoTest {

    /**
     * Created anew by meTab in every test, because every test calls openDetail or
     * openAccountSecurity once, and stopped by tearDown after it.
     */
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void editsTheDeviceNameAndSimNumber() throws Exception {
        Activity info = openDetail(1);
        // Each edit button opens the field editor; edit settles on that editor, types the value
        // and confirms, and the detail screen then shows the new text.
        info.findViewById(R.id.modification_device_name).performClick();
        edit("Lily Rose");
        info.findViewById(R.id.modification_device_phone_number).performClick();
        edit("351929999999");
        assertEquals("Lily Rose", ((TextView) info.findViewById(R.id.device_name)).getText().toString());
        assertEquals("351929999999", ((TextView) info.findViewById(R.id.device_phone_number)).getText().toString());

        info.onBackPressed();
        host.settle();
        host.current(MineDeviceListActivity.class); // reloaded from the server on return
        assertTrue(host.describe(), host.texts().contains("Lily Rose"));
        // Index 1 is the row opened at the start, so the shared device list must hold the edited
        // number at that same position after the reload.
        assertEquals("351929999999", HomeFragment.mAllDevice.get(1).driverPhone);
    }

    @Test
    public void showsTheImeiAsQrCode() throws Exception {
        // The QR button leads to MineInfoModifyActivity; DeviceAddTest.qrText reads back the text
        // of the code it shows, which must be the IMEI of the device in row 2.
        openDetail(2).findViewById(R.id.modification_device_qrcode).performClick();
        assertEquals("358240051111136", DeviceAddTest.qrText(settleOn(MineInfoModifyActivity.class)));
    }

    @Test
    public void opensTheCommandsPageOfTheDevice() throws Exception {
        openDetail(1).findViewById(R.id.device_command_layout).performClick();
        WebView web = settleOn(CommandActivity.class).findViewById(R.id.device_command_webView);
        // The WebView is not rendered here, so the test fetches the last URL passed to the WebView
        // itself and checks that the served page names the device with its IMEI and mentions
        // method=sendInstruction.
        String url = shadowOf(web).getLastLoadedUrl();
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page, page.contains("Lily (358240051111128)") && page.contains("method=sendInstruction"));
    }

    @Test
    public void unbindsTheDeviceAtTheListedPosition() throws Exception {
        Activity info = openDetail(1);
        info.findViewById(R.id.user_button_unbind).performClick();
        host.settle();
        // Unbinding first asks in a dialog, and views_wb_right is its confirming button; the
        // settle that follows lets the request finish and the list screen come back.
        ShadowDialog.getLatestDialog().findViewById(R.id.views_wb_right).performClick();
        host.settle();

        Activity list = host.current(MineDeviceListActivity.class);
        // The list held three rows before the unbind and must hold two after it. The current
        // device in GlobalData moves to the row that followed the removed one.
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.device_list_recycler)).getChildCount());
        assertFalse(host.describe(), host.texts().contains("Lily"));
        assertEquals("Rex", GlobalData.getDevice().deviceName); // the next one after the unbound device
    }

    /** With native graphics, as the start runs the app: decodeFile closes its stream through the JDK's FileDescriptor. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadsAPickedPhotoAsTheDeviceAvatar() throws Exception {
        Activity info = openDetail(0);
        ImageView avatar = info.findViewById(R.id.device_head_icon);
        pickPhoto(info);
        // The upload ends asynchronously, after compression and network steps, so the test polls
        // for up to 10 s until the avatar shows the picked red image.
        host.settle(() -> showsRed(avatar), 10000);
        String key = HomeFragment.mAllDevice.get(0).installImage;
        // Only the prefix is fixed (the device IMEI followed by _0_), so the rest of the key is
        // not checked.
        assertTrue(key, key.startsWith("358240051111110_0_"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(showsRed(avatar)); // the picked picture, not the placeholder

        // the icon host serves the very bytes the app compressed and uploaded
        File[] sent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles((d, n) -> n.endsWith(".png"));
        // Exactly one .png is expected in the public DCIM folder, so the file the app compressed
        // is unambiguous for the byte comparison with what ICON_HOST serves under the key.
        assertEquals(1, sent.length);
        try (InputStream in = new URL(Constant.ICON_HOST + key).openStream()) {
            assertArrayEquals(Files.readAllBytes(sent[0].toPath()), in.readAllBytes());
        }
        info.onBackPressed();
        host.settle();
        host.current(MineDeviceListActivity.class); // reloaded from the server on return
        // After the list reloads, the same key must still be stored for row 0.
        assertEquals(key, HomeFragment.mAllDevice.get(0).installImage);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoUploadThatCannotReachQiniuEndsInUploadFailed() throws Exception {
        Activity info = openDetail(0);
        System.clearProperty("https.proxyHost"); // Qiniu's zone host out of reach
        pickPhoto(info);
        // The failure also arrives asynchronously, so the test polls up to 10 s for the toast.
        // Afterwards the spinner must be closed.
        host.settle(() -> "Upload failed".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("Upload failed", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // An empty installImage shows that the failed attempt left no avatar key on the device.
        assertEquals("", HomeFragment.mAllDevice.get(0).installImage);
    }

    @Test
    public void aFailedTokenRequestClosesTheSpinner() throws Exception {
        Activity info = openDetail(0);
        // With the test server stopped, the token request itself fails. This must still close the
        // progress dialog and show the generic retry toast.
        host.server.stop();
        pickPhoto(info);
        host.settle();
        assertEquals("Request failed. Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRefusedTokenRequestClosesTheSpinner() throws Exception {
        Activity info = openDetail(0);
        OkHttp3Utils.clearSession(); // the session has ended: the token request is refused (405)
        pickPhoto(info);
        host.settle();
        // Only the closed spinner is checked here; this case sets no particular toast text.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void editsTheAccountNameAndPhone() throws Exception {
        Activity security = openAccountSecurity();
        security.findViewById(R.id.modification_nick_name).performClick();
        edit("Dana D.");
        // The nickname save confirms with a toast before the phone edit begins.
        assertEquals("Changes saved", ShadowToast.getTextOfLatestToast());
        security.findViewById(R.id.modification_phone_number).performClick();
        edit("351910000999");
        // After the phone edit the app is back on account security, which must list both new
        // values; the logged-in user in GlobalData carries the new phone.
        host.current(AccountSecurityActivity.class);
        assertTrue(host.describe(), host.texts().containsAll(java.util.Arrays.asList("Dana D.", "351910000999")));
        assertEquals("351910000999", GlobalData.getUser().phone);
    }

    @Test
    public void refusesThePhoneOfAnotherAccount() throws Exception {
        openAccountSecurity().findViewById(R.id.modification_phone_number).performClick();
        edit("351910000200");
        // The number belongs to another account, so the save is refused. The app stays in the
        // editor, and GlobalData keeps the old phone number.
        assertEquals("This account is already registered", ShadowToast.getTextOfLatestToast());
        host.current(MineInfoModifyActivity.class);
        assertEquals("351910000100", GlobalData.getUser().phone);
    }

    /** Photo, Choose from album, and the picker's result as it returns it: a red picture, cropped as the app set the picker. */
    private void pickPhoto(Activity info) throws Exception {
        info.findViewById(R.id.modification_device_head_icon).performClick();
        host.settle();
        // find walks the dialog's view tree to reach its ListView, and position 1 is the album
        // choice; the settle then lands on the picker's grid screen.
        ListView choices = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        Activity picker = settleOn(ImageGridActivity.class);

        // A 1200x900 red bitmap goes through the picker's own crop settings, so the file has the
        // shape the picker would return.
        File picked = new File(picker.getCacheDir(), "picked.jpg");
        Bitmap picture = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            ImagePicker.getInstance().crop(picture).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageItem item = new ImageItem();
        item.path = picked.getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // The result code and the extra_result_items key are the ones the app reads from the
        // picker. Finishing the picker hands this one-item list back to the detail screen.
        picker.setResult(1004, new Intent().putExtra("extra_result_items", items));
        picker.finish();
    }

    /** From the start: login, Me tab, My devices, the device in that row. */
    private Activity openDetail(int row) throws Exception {
        meTab().findViewById(R.id.device_list_layout).performClick();
        RecyclerView rows = settleOn(MineDeviceListActivity.class).findViewById(R.id.device_list_recycler);
        // Rows load asynchronously, so the test waits up to 1.5 s for the three demo devices; that
        // makes the row indexes 0 to 2 valid before the click.
        host.settle(() -> rows.getChildCount() == 3, 1500);
        rows.getChildAt(row).findViewById(R.id.device_layout).performClick();
        return settleOn(MineInfoActivity.class);
    }

    /**
     * Same start as openDetail, then the account security entry of the Me tab.
     */
    private Activity openAccountSecurity() throws Exception {
        meTab().findViewById(R.id.mine_account_security_layout).performClick();
        return settleOn(AccountSecurityActivity.class);
    }

    /**
     * Starts a fresh host, logs in as demo and selects the Me tab. It returns MainActivity so
     * callers can reach the Me tab's views through it.
     */
    private MainActivity meTab() throws Exception {
        host = AppHost.start();
        host.login("demo", "demo123");
        MainActivity main = host.current(MainActivity.class);
        main.findViewById(R.id.main_rb_me).performClick();
        host.settle();
        return main;
    }

    /** Settles until the app rests on that screen (or nothing more happens) and returns it. */
    private <T extends Activity> T settleOn(Class<T> screen) throws Exception {
        // Waits at most 1.5 s, then returns the current activity typed as the requested screen.
        host.settle(() -> screen.isInstance(host.current()), 1500);
        return host.current(screen);
    }

    /** In the field editor just opened: types the value and presses OK. */
    private void edit(String value) throws Exception {
        Activity modify = settleOn(MineInfoModifyActivity.class);
        ((JMOperateShowLayout) modify.findViewById(R.id.edit_info_et)).getInput().setText(value);
        ((NavigationView) modify.findViewById(R.id.nav_bar)).getRightButton().performClick();
        host.settle();
    }

    /**
     * Gives true only when the avatar holds a RoundedBitmapDrawable whose centre pixel is strongly
     * red: red above 200, green and blue below 60. Pure red (255, 0, 0) passes, and the margins
     * leave room for JPEG and scaling error. Any other drawable, or a centre of another colour,
     * gives false.
     */
    private static boolean showsRed(ImageView avatar) {
        if (!(avatar.getDrawable() instanceof RoundedBitmapDrawable)) {
            return false;
        }
        Bitmap shown = ((RoundedBitmapDrawable) avatar.getDrawable()).getBitmap();
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    /**
     * Depth-first search that returns the first view of the given type, starting with the root
     * itself, in child order; returns null when the tree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
