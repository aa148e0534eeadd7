/*
 * Runs a runtime permission request and reports its outcome to PermissionsUtil.onPermissionResult.
 * onCreate reads the "permissions" string list from the launching intent and, on Android 6.0 (API
 * 23) and later, calls requestPermissions with request code 10, leaving the activity open until
 * onRequestPermissionsResult arrives. Below API 23 it reports SUCCESS at once, and any exception
 * while reading the extra or requesting reports FAIL. finishWithResult records that a result was
 * sent, so onDestroy reports DESTROY only if the activity ends with no result.
 */
package com.pridalio.android.gamebase.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.PermissionsUtil;
import com.pridalio.android.gamebase.base.PermissionsUtil.Result;
import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.ArrayList;

/**
 * PermissionsUtil을 활용해서 권한 검사 결과를 받기 위해 사용되는 Activity Class.
 */
public class GetPermissionsActivity extends Activity {
    /**
     * Set before finish() so onDestroy does not send a second, DESTROY result after a real one.
     */
    private boolean finished = false;

    private void finishWithResult(Result result) {
        Logger.d("GetPermissionsActivity", "requestFinish(" + result.toString() + ")");
        // The result goes to PermissionsUtil before finish(), so the caller has it before the
        // activity is torn down.
        PermissionsUtil.onPermissionResult(result);
        finished = true;
        finish();
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("GetPermissionsActivity", "GetPermissionsActivity.onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_permissions);
        
        // Runtime 권한 요청.
        Result result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = getIntent();
                ArrayList<String> permissions = intent.getStringArrayListExtra("permissions");
                // Request code 10 must match the case in onRequestPermissionsResult. A missing
                // extra makes permissions null and the resulting exception is reported as FAIL
                // below.
                requestPermissions(permissions.toArray(new String[permissions.size()]), 10);
                return;
            } catch(Exception e) {
                Logger.w("GetPermissionsActivity", "Exception : " + e.getMessage());
                result = Result.FAIL;
            }
        } else {
            Logger.d("GetPermissionsActivity", "Can't request runtime permissions under OS 6.0.");
            result = Result.SUCCESS;
        }
        
        finishWithResult(result);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!finished) {
            // Covers the activity ending before any answer, for example when the system destroys
            // it while the dialog is open.
            PermissionsUtil.onPermissionResult(Result.DESTROY);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.d("GetPermissionsActivity","onRequestPermissionsResult(" + requestCode + ", " + permissions.toString() + ", " + grantResults.toString() + ")");

        switch (requestCode) {
        case 10:
            // Any value other than 0 (PERMISSION_GRANTED) fails the whole request; an empty
            // grantResults array (an interrupted request) counts as a failure.
            for (int permissionNum : grantResults) {
                if (permissionNum != PackageManager.PERMISSION_GRANTED) {
                    Logger.d("GetPermissionsActivity", "permissionNum : " + permissionNum);
                    finishWithResult(Result.FAIL);
                    return;
                }
            }
            // All entries granted and at least one entry: [0, 0] gives SUCCESS, while [] reaches
            // here with no loop pass and gives FAIL.
            finishWithResult(grantResults.length > 0 ? Result.SUCCESS : Result.FAIL);
            break;
        }
    }
}
