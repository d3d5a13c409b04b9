/*
 * Acts as the gate screen. On creation it checks whether writing to external storage is granted
 * and, if so, moves straight to LoginActivity. Otherwise it asks for the permission on Android 6.0
 * and later, and onRequestPermissionsResult then either forwards the user or asks again. The
 * activity finishes itself once it hands over.
 */
package com.nordanix.taxiwatcher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

public class ActStart extends Activity {
    /**
     * Request code passed to ActivityCompat.requestPermissions; only a result carrying this same
     * code is handled below.
     */
    private static final int PERMISSIONS_CODE = 6021995;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_start);
        if (checkPermission()) {
            // we have the permission so skip to the next screen
            goToNextScreen();
        } else {
            // no permissions - ask for permissions
            requestPermissions();
        }
    }

    private void requestPermissions() {
        // Below API 23, permissions are granted at install time, so nothing is requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            if (!checkPermission()) {
                ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_CODE);
            }
        }
    }

    private boolean checkPermission() {
        int res = ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_CODE:
                if (grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // permission was denied so require it again, unless it was denied for good
                    Toast.makeText(this, "Morate prihvatiti dozvole!",
                            Toast.LENGTH_SHORT).show();
                    // When this returns false after a denial, the screen stays open with only the
                    // toast and no new prompt.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        requestPermissions();
                } else {
                    // we have the permission
                    goToNextScreen();
                }
                break;
        }
    }

    private void goToNextScreen() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from the login screen does
        // not return here.
        finish();
    }
}
