/*
 * Activity whose only content is a dialog showing the permission reason text. The activity
 * finishes when that dialog closes by either of its two paths.
 */
package com.engine.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brimemex.lhj.baidu.R;

/**
 * Tells the player why the game needs the permissions that were denied; closing it returns to
 * MainActivity, which then finishes.
 */
public class RuntimePermissionDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the positive button and cancelling the dialog, such as with the back key, call
        // finish, so the activity never stays open behind a closed dialog.
        new AlertDialog.Builder(this).setMessage(R.string.permission_reason)
                .setPositiveButton(R.string.permission_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                }).show();
    }
}
