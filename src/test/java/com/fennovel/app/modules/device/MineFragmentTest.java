/*
 * Drives the Me tab's MineFragment after a demo login: every menu entry opens its screen, the
 * tab's own device banner lists and opens devices, the update check offers a newer version, queues
 * a DownloadManager request and starts an install on completion, logout asks before clearing the
 * saved session, and adding a device grows the banner. openMe starts the host, logs in, selects
 * the Me tab and waits for its logout button; every test calls it first and tearDown stops the
 * host. tap and back move to a screen and return to the same MainActivity. Private fragment state
 * such as the polling executor is read by reflection, and download receivers are counted among the
 * application's registered receivers.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.library.banner.BannerLayout;
import com.fennovel.app.AppHost;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.DownloadCompleteReceiver;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.UpdateShare;
import com.fennovel.app.modules.setting.AboutActivity;
import com.fennovel.app.modules.user.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ExecutorService;

/** The Me tab: its menu, the device banner, the version check and download, logout and add device. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    private AppHost host;
    /**
     * The MainActivity reached after login; back waits until it is current again, so it stays the
     * same instance for a whole test.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        host.stop();
    }

    private void openMe() throws Exception {
        host = AppHost.start();
        host.login("demo", "demo123");
        main = host.current(MainActivity.class);
        main.findViewById(R.id.main_rb_me).performClick();
        host.settle(() -> main.findViewById(R.id.user_button_exit_login).isShown(), 1500);
    }

    private <T extends Activity> T tap(int id, Class<T> opens) throws Exception {
        // Taps on whatever screen is current, then waits up to 1500 for an activity of the wanted
        // class and returns it.
        host.current().findViewById(id).performClick();
        host.settle(() -> opens.isInstance(host.current()), 1500);
        return host.current(opens);
    }

    /** The Me tab's own banner (the Home tab has one under the same id). */
    private RecyclerView banner() {
        // The lookup starts from the fragment's own view because a search on main could hit the
        // Home tab's banner under the same id first.
        return (RecyclerView) ((BannerLayout) mine().getView().findViewById(R.id.recycler)).getChildAt(0);
    }

    private void back() throws Exception {
        // finish is called directly, then the wait holds until main is current, so each menu step
        // starts from the Me tab.
        host.current().finish();
        host.settle(() -> host.current() == main, 1500);
    }

    private MineFragment mine() {
        // Found by type among the attached fragments rather than by tag; if none matches the test
        // fails.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return (MineFragment) f;
            }
        }
        throw new AssertionError("no Me tab");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so a field declared in a
        // superclass would not be found.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private void checkForUpdates() throws Exception {
        main.findViewById(R.id.mine_updated_version_layout).performClick();
        host.settle();
    }

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        openMe();
        assertTrue(host.describe(), host.texts().contains("demo"));
        // entries and screens are parallel arrays matched by index; the avatar, account name and
        // account security entries all lead to AccountSecurityActivity.
        int[] entries = {R.id.device_list_layout, R.id.user_avatar, R.id.user_account, R.id.mine_places_layout,
                R.id.mine_alert_layout, R.id.mine_guardian_layout, R.id.mine_account_security_layout, R.id.mine_about_us_layout};
        Class<?>[] screens = {MineDeviceListActivity.class, AccountSecurityActivity.class, AccountSecurityActivity.class,
                PlacesActivity.class, AlarmActivity.class, GuardianActivity.class, AccountSecurityActivity.class, AboutActivity.class};
        for (int i = 0; i < entries.length; i++) {
            tap(entries[i], screens[i].asSubclass(Activity.class));
            back();
        }
    }

    @Test
    public void bannerShowsEveryDeviceAndOpensOne() throws Exception {
        openMe();
        RecyclerView list = banner();
        assertEquals(3, list.getAdapter().getItemCount());
        list.scrollToPosition(1); // a swipe to the second device
        host.settle();
        // Tapping the image of the second item opens its info screen and saves that device's IMEI
        // as the default.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image).performClick();
        host.settle();
        MineInfoActivity info = host.current(MineInfoActivity.class);
        assertEquals("Lily", ((TextView) info.findViewById(R.id.device_name)).getText().toString());
        assertEquals("358240051111128", SharedPre.getInstance(main).getDefDeviceIMEI());
    }

    /** The device's download provider, which the fragment asks after before using DownloadManager. */
    private void installDownloadProvider() {
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        provider.applicationInfo = new ApplicationInfo();
        provider.applicationInfo.packageName = provider.packageName;
        // Registering a package under the downloads provider name on the shadow package manager
        // lets the fragment's provider check find it.
        shadowOf(main.getPackageManager()).installPackage(provider);
    }

    /** Asks for updates and taps "update now" on the offer; returns the download dialog. */
    private Dialog updateNow() throws Exception {
        checkForUpdates();
        // The offer's buttons are reached through the dialog window's decor view.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.version_update_id_ok).performClick();
        host.settle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void versionCheckOffersTheNewerVersionAndDownloadsIt() throws Exception {
        openMe();
        installDownloadProvider();

        checkForUpdates();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        View content = offer.getWindow().getDecorView();
        assertEquals("New version available", ((TextView) content.findViewById(R.id.version_update_dialog_title)).getText().toString());
        // The offer must name 2.3.0, and the view with id version_update_id_check is not shown on
        // it.
        assertTrue(((TextView) content.findViewById(R.id.version)).getText().toString().contains("2.3.0"));
        assertFalse(content.findViewById(R.id.version_update_id_check).isShown());

        content.findViewById(R.id.version_update_id_ok).performClick();
        host.settle();
        // Accepting closes the offer and opens a separate progress dialog that holds a
        // download_progress view.
        assertFalse(offer.isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertNotNull(progress.getWindow().getDecorView().findViewById(R.id.download_progress));

        DownloadManager manager = (DownloadManager) main.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Exactly one request is queued; its id comes from a query over all downloads and is used
        // to fetch that request and check its URI against the test server's base URL.
        assertEquals(1, shadowOf(manager).getRequestCount());
        android.database.Cursor queued = manager.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertEquals(host.server.url() + "apk/trackare_2.3.0.apk", shadowOf(request).getUri().toString());

        // the download provider finishes the file and says so
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast carries the request id and the looper idle delivers it; the receiver must
        // then start a VIEW intent with the Android package archive MIME type.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void cancelledAndRetriedUpdateLeavesOneReceiverAndNoPollingBehind() throws Exception {
        openMe();
        installDownloadProvider();
        long before = downloadReceivers();
        Dialog progress = updateNow();
        // the provider reports progress, which the fragment polls until the user cancels
        main.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        // Settling after the content change lets the fragment react before its executor field is
        // read.
        host.settle();
        ExecutorService polling = (ExecutorService) field(mine(), "scheduledExecutorService");
        // fill_cancle is the progress dialog's cancel control; after it, the executor captured
        // above must be shut down.
        progress.getWindow().getDecorView().findViewById(R.id.fill_cancle).performClick();
        host.settle();
        assertTrue(polling.isShutdown());

        // After a cancelled cycle and a second offer the receiver count is only one above the
        // start, so the cancelled cycle leaves no receiver of its own behind.
        assertTrue(updateNow().isShowing());
        assertEquals(before + 1, downloadReceivers());
        // Read again so the check after stop covers the second cycle's executor.
        polling = (ExecutorService) field(mine(), "scheduledExecutorService");
        host.stop(); // the Me tab is destroyed with the main screen
        // Stopping the host must bring the receiver count back to where it started.
        assertEquals(before, downloadReceivers());
        assertTrue(polling.isShutdown());
    }

    private long downloadReceivers() {
        // Only DownloadCompleteReceiver instances registered on the application are counted, so
        // other receivers do not skew the before and after comparison.
        return shadowOf(host.app).getRegisteredReceivers().stream()
                .filter(w -> w.getBroadcastReceiver() instanceof DownloadCompleteReceiver).count();
    }

    @Test
    public void versionCheckSaysLatestOnlyWhenTheInstalledVersionIsNotOlder() throws Exception {
        openMe();
        // a version ignored earlier is still offered when the user asks
        UpdateShare.getInstance(main).saveVersionCode(230);
        // Even with 230 saved through UpdateShare, a manual check still shows the offer, and
        // cancelling dismisses it.
        checkForUpdates();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.version_update_id_cancel).performClick();
        host.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The installed package's versionCode is set to 230 on the shadow package manager, and the
        // dialog tracker is reset so the earlier offer cannot answer the next check.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 230;
        ShadowDialog.reset();
        checkForUpdates();
        Dialog shown = ShadowDialog.getLatestDialog();
        // Either no dialog was created after the reset or the latest one is not showing; the toast
        // carries the answer instead.
        assertTrue(shown == null || !shown.isShowing());
        assertEquals("You have the latest version", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutAsksFirstThenClearsTheSessionAndReturnsToLogin() throws Exception {
        openMe();
        main.findViewById(R.id.user_button_exit_login).performClick();
        host.settle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The left button cancels: the dialog closes, main stays current and the logged-in user is
        // kept.
        confirm.findViewById(R.id.views_wb_left).performClick();
        host.settle();
        assertFalse(confirm.isShowing());
        host.current(MainActivity.class);
        assertNotNull(GlobalData.getUser());

        main.findViewById(R.id.user_button_exit_login).performClick();
        host.settle();
        // Confirming with the right button returns to LoginActivity, drops the global user,
        // empties the saved user id and password and turns auto-login off.
        ShadowDialog.getLatestDialog().findViewById(R.id.views_wb_right).performClick();
        host.settle();
        host.current(LoginActivity.class);
        assertNull(GlobalData.getUser());
        SharedPre sp = SharedPre.getInstance(main);
        assertEquals("", sp.getUserID());
        assertEquals("", sp.getUserPswd());
        assertFalse(sp.getAutoLogin());
    }

    @Test
    public void addDeviceFromMeBindsItAndTheBannerShowsIt() throws Exception {
        openMe();
        DeviceAddActivity add = tap(R.id.add, DeviceAddActivity.class);
        // Opened from the Me tab, the add screen hides its logout button, unlike the one shown
        // when no devices remain.
        assertFalse(add.findViewById(R.id.user_button_exit_login).isShown());
        ((TextView) add.findViewById(R.id.common_imei_text)).setText("358240051111151");
        // Binding the typed IMEI moves on to SOSNumberActivity, and the Me banner grows from three
        // items to four.
        add.findViewById(R.id.user_button_add).performClick();
        host.settle();
        host.current(SOSNumberActivity.class);
        assertEquals(4, banner().getAdapter().getItemCount());
    }
}
