// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), for this build: not served here. On
// RxJava 2: request(...) gives an Observable that, when subscribed, checks the permissions; if any is
// missing it asks the system for them (ActivityCompat.requestPermissions) and then emits whether all
// are held at that moment (so a grant made in the system dialog counts on the next request).
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.concurrent.Callable;

import io.reactivex.Observable;

public class RxPermissions {
    private static final int REQUEST_CODE = 42;

    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (!grantedAll(permissions)) {
                    // Unlike RxPermissions, which waits for the user's answer in the dialog, this
                    // returns at once, so a first request emits false.
                    ActivityCompat.requestPermissions(mActivity, permissions, REQUEST_CODE);
                }
                return grantedAll(permissions);
            }
        });
    }

    private boolean grantedAll(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
