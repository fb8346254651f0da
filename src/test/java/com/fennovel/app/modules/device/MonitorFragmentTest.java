/*
 * Exercises the Monitor tab after logging in as demo. The monitor button must start an SMS to the
 * current device's SIM number with the text MONITOR#. The clall button must start a call, but only
 * once CALL_PHONE is granted. When the device has no SIM number, both buttons open one dialog that
 * offers to act manually or to set the number. started reads the activities the main screen
 * launched, skipping permission requests, and save edits the number in MineInfoModifyActivity and
 * checks it in GlobalData.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.PermissionDialog;
import com.fennovel.app.R;
import com.fennovel.jmuxkit.widget.compound.JMOperateShowLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Monitor tab jobs: text MONITOR# to the device's SIM, call it, and offer to set the number when it is missing. */
@RunWith(RobolectricTestRunner.class)
public class MonitorFragmentTest {

    /**
     * Both are set by openMonitor. main stays the same MainActivity for the whole test, so its
     * queue of started activities collects every outside launch.
     */
    private AppHost host;
    private MainActivity main;

    @After
    public void tearDown() {
        host.stop();
    }

    private void openMonitor() throws Exception {
        host = AppHost.start();
        host.login("demo", "demo123");
        main = host.current(MainActivity.class);
        main.findViewById(R.id.main_rb_monitor).performClick();
        host.settle();
    }

    @Test
    public void textsAndCallsTheDeviceSim() throws Exception {
        openMonitor();
        assertTrue(host.describe(), host.texts().containsAll(List.of("Monitor", "Call", "Grandpa Joe", "86%")));

        PermissionDialog.answer(main, true); // the main screen's storage request
        PermissionDialog.answer(main, true); // then its location request
        // With both start-up permissions answered, the first launch left in the queue is the SMS
        // intent.
        main.findViewById(R.id.monitor).performClick();
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:351920000001", sms.getDataString());
        assertEquals("MONITOR#", sms.getStringExtra("sms_body"));

        main.findViewById(R.id.clall).performClick();
        // Without CALL_PHONE the call button launches nothing and asks for the permission instead;
        // granting it through the dialog then starts the call.
        assertNull(started());
        assertEquals(Manifest.permission.CALL_PHONE, PermissionDialog.answer(main, true)[0]);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:351920000001", call.getDataString());

        // Another device from the switcher: its own SIM.
        MonitorFragment monitor = (MonitorFragment) main.getSupportFragmentManager()
                .findFragmentByTag(MonitorFragment.class.getName());
        // The switcher opens a popup list of devices; item 1 becomes the current device, and the
        // next call goes to that device's own SIM.
        monitor.getView().findViewById(R.id.select_device).performClick();
        ListView list = monitor.mListPopWindow.getContentView().findViewById(R.id.views_device_pop_list);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        host.settle();
        assertTrue(host.describe(), host.texts().contains("Lily"));
        main.findViewById(R.id.clall).performClick();
        assertEquals("tel:351920000002", started().getDataString());
    }

    @Test
    public void missingSimNumberOffersManualOrSetting() throws Exception {
        openMonitor();
        // The number is cleared as a person would: device detail from Home's avatar, SIM number, empty, OK.
        main.findViewById(R.id.main_rb_home).performClick();
        host.settle();
        main.findViewById(R.id.device_person_icon).performClick();
        host.settle();
        host.current(MineInfoActivity.class).findViewById(R.id.modification_device_phone_number).performClick();
        host.settle();
        // Saving an empty value clears the device's SIM number, as save checks against GlobalData.
        save("");
        host.current(MineInfoActivity.class).findViewById(R.id.views_nav_back_btn).performClick();
        host.settle();
        main.findViewById(R.id.main_rb_monitor).performClick();
        host.settle();

        main.findViewById(R.id.monitor).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("The device has no SIM number", text(offer, R.id.call_message));
        assertEquals("Monitor manually", text(offer, R.id.ok));
        assertEquals("Set number", text(offer, R.id.cancel));
        // Monitoring manually still opens the SMS app with MONITOR#, but with no recipient, so the
        // data is only smsto:.
        offer.findViewById(R.id.ok).performClick();
        Intent sms = started();
        assertEquals("smsto:", sms.getDataString());
        assertEquals("MONITOR#", sms.getStringExtra("sms_body"));

        // This time CALL_PHONE is granted beforehand, so the call button goes straight to the
        // no-number dialog. The same Dialog object is reused with call wording on its ok button.
        shadowOf(host.app).grantPermissions(Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.clall).performClick();
        assertEquals("Call manually", text(offer, R.id.ok));
        offer.findViewById(R.id.ok).performClick();
        Intent dial = started();
        // Calling manually opens the dialer with no number, not ACTION_CALL.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertNull(dial.getData());

        main.findViewById(R.id.monitor).performClick();
        // cancel is the Set number choice and leads to the field editor titled SIM number.
        offer.findViewById(R.id.cancel).performClick();
        host.settle();
        Activity set = host.current(MineInfoModifyActivity.class);
        assertEquals("SIM number", set.getIntent().getStringExtra("title"));
        save("351920000099");
        host.current(MainActivity.class);
        main.findViewById(R.id.monitor).performClick();
        // The newly saved number is used on the very next monitor tap.
        assertEquals("smsto:351920000099", started().getDataString());
    }

    /** Types the number into the field editor and presses OK. */
    private void save(String number) throws Exception {
        Activity editor = host.current(MineInfoModifyActivity.class);
        ((JMOperateShowLayout) editor.findViewById(R.id.edit_info_et)).getInput().setText(number);
        editor.findViewById(R.id.views_nav_right_btn).performClick();
        host.settle();
        assertEquals(number, GlobalData.getDevice().driverPhone);
    }

    /** The next activity the main screen started for another app (SMS, phone), before the host follows it. */
    private Intent started() {
        // Loops because permission requests are also recorded as started activities. These are
        // skipped, so the result is the next SMS or phone intent, or null when nothing else was
        // started.
        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
