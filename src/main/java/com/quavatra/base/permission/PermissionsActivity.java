/*
 * Launched through the static startActivityForResult, which packs the permissions into an intent
 * extra. onCreate then either finishes at once or asks the system, and onRequestPermissionsResult
 * finishes with the outcome. The caller reads that outcome as the result code in its own
 * onActivityResult, under the requestCode it passed.
 */
package com.quavatra.base.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

/**
 * Asks the user for runtime permissions and finishes with PERMISSIONS_GRANTED (0) when all were
 * granted, PERMISSIONS_DENIED (1) otherwise.
 */
public class PermissionsActivity extends Activity {
    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;

    private static final String EXTRA_PERMISSIONS = "com.quavatra.base.permission.extra_permission";
    private static final int PERMISSION_REQUEST_CODE = 0;

    /** Starts the request from the fragment when one is given, else from the activity. */
    public static void startActivityForResult(Activity activity, int requestCode, Fragment fragment, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that any finish not made through finishWith, such as a back press, reports
        // denied.
        setResult(PERMISSIONS_DENIED);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // Asking for no permissions counts as all granted.
        if (permissions == null || permissions.length == 0) {
            finishWith(PERMISSIONS_GRANTED);
            return;
        }
        if (new PermissionHelper(this).lacksPermissions(permissions)) {
            // The user's answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        } else {
            finishWith(PERMISSIONS_GRANTED);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Answers to other request codes are ignored, because only PERMISSION_REQUEST_CODE is ever
        // sent from here.
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                finishWith(PERMISSIONS_DENIED);
                return;
            }
        }
        // An empty grantResults, which Android gives when the request is interrupted, is treated
        // as denied.
        finishWith(grantResults.length > 0 ? PERMISSIONS_GRANTED : PERMISSIONS_DENIED);
    }

    private void finishWith(int resultCode) {
        setResult(resultCode);
        finish();
    }
}
