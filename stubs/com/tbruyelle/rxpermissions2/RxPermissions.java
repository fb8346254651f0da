// Stand-in for RxPermissions2 (com.github.tbruyelle:rxpermissions, not served by any reachable
// registry): only the members this app calls.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * Asks Android for runtime permissions through a headless fragment and emits one Permission per
 * name asked, then completes.
 */
public class RxPermissions {

    private static final String TAG = "RxPermissionsStandIn";
    private final FragmentManager mFragmentManager;

    public RxPermissions(FragmentActivity activity) {
        mFragmentManager = activity.getSupportFragmentManager();
    }

    public RxPermissions(Fragment fragment) {
        mFragmentManager = fragment.getChildFragmentManager();
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(emitter -> {
            RequestFragment fragment = (RequestFragment) mFragmentManager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new RequestFragment();
                mFragmentManager.beginTransaction().add(fragment, TAG).commitNow();
            }
            fragment.request(permissions, emitter);
        });
    }

    /** Holds the request in flight and turns Android's answer into Permission items. */
    public static class RequestFragment extends Fragment {

        private static final int REQUEST_CODE = 42;
        private String[] mPermissions;
        private ObservableEmitter<Permission> mEmitter;

        void request(String[] permissions, ObservableEmitter<Permission> emitter) {
            boolean allGranted = true;
            for (String p : permissions) {
                allGranted &= ContextCompat.checkSelfPermission(requireContext(), p) == PackageManager.PERMISSION_GRANTED;
            }
            if (allGranted || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                for (String p : permissions) {
                    emitter.onNext(new Permission(p, true, false));
                }
                emitter.onComplete();
                return;
            }
            // A request made while another is in flight replaces it here, so the earlier emitter
            // is never answered; the library keeps one subject per permission and answers both.
            mPermissions = permissions;
            mEmitter = emitter;
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ObservableEmitter<Permission> emitter = mEmitter;
            if (requestCode != REQUEST_CODE || emitter == null) {
                return;
            }
            mEmitter = null;
            for (int i = 0; i < mPermissions.length; i++) {
                String p = mPermissions[i];
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                emitter.onNext(new Permission(p, granted, !granted && shouldShowRequestPermissionRationale(p)));
            }
            emitter.onComplete();
        }
    }
}
