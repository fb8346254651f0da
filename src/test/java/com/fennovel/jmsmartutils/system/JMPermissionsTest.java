/*
 * Checks how JMPermissions sorts a request's results when some permissions are denied. The test
 * asks for three permissions from an example activity and marks only CAMERA as one whose rationale
 * should show. It then answers the request with CAMERA and SEND_SMS denied and CALL_PHONE granted.
 * The listener must get CAMERA as denied and SEND_SMS as denied for good, with CALL_PHONE in
 * neither list.
 */
package com.fennovel.jmsmartutils.system;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fennovel.jmuxkit.JMExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JMPermissionsTest {

    @Test
    public void deniedPermissionsAreSortedByWhetherTheyMayBeAskedAgain() {
        JMExampleActivity activity = Robolectric.buildActivity(JMExampleActivity.class).setup().get();
        // A rationale to show means the user may still be asked again, so CAMERA belongs in the
        // plain denied list.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        List<List<String>> result = new ArrayList<>();
        JMPermissions.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS}, new JMPermissions.OnRequestPermissionsListener() {
            @Override
            public void onAllPermissionsGranted() {
                // A null entry marks this call, so the final comparison fails if it fires.
                result.add(null);
            }

            @Override
            public void onPermissionsDenied(ArrayList<String> denied, ArrayList<String> deniedForGood) {
                result.add(denied);
                result.add(deniedForGood);
            }
        });
        // Idling lets the request reach the activity before the recorded request is read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int d = PackageManager.PERMISSION_DENIED;
        // The result is fed back by hand with the request's own code and permissions; the grant
        // array follows that order: CAMERA, CALL_PHONE, SEND_SMS.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{d, PackageManager.PERMISSION_GRANTED, d});
        assertEquals(Arrays.asList(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(Manifest.permission.SEND_SMS)), result);
    }
}
