/*
 * Handles Android runtime permission checks and the results that come back from them.
 * checkPermission requests only the permissions that are not yet granted and reports whether all
 * were already held. The system later delivers the answer to onRequestPermissionsResultHandler,
 * which dispatches on the request code. A microphone denial shows a dialog that leads to the app
 * settings screen. A launch-permission denial opens a dialog activity for result; full approval
 * initializes OneSDK.
 */
package com.engine.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class RuntimePermissionHandler {
    /**
     * Returns true whenever the request code is one of the two handled here, even on the early
     * return after a denial, and false for any other code. Only grantResults is read; the
     * permissions array is ignored.
     */
    public static boolean onRequestPermissionsResultHandler(Activity main, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean bOK = true;
        switch (requestCode)
        {
        // An empty result array counts as a denial and shows the settings dialog.
        case VoiceSDK.MY_PERMISSION_RECORD_AUDIO: // 音频权限未开启的处理
            // Only the first entry is checked, which fits the single-permission request that
            // VoiceSDK.StartListening makes with this code.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // 被允许录音
            }
            else
            {
                // 被拒绝后弹出对话框引导用户打开设置
                new AlertDialog.Builder(MainActivity.getInstance()).setTitle("麦克风").setMessage("请您开启该应用的麦克风权限后才能使用语音功能")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener()
                        { public void onClick(DialogInterface dialog, int which)
                        {
                            // The settings intent is started from the main activity instance, so
                            // this relies on that instance existing while the result is handled.
                            MainActivity.getInstance().startActivity(new Intent("android.settings.APPLICATION_SETTINGS"));
                        }
                        }).setNegativeButton("取消", null).show();
            }
            break;
        // Any single denial opens the dialog activity with request code EXIT_CODE and skips OneSDK
        // init. An empty result array skips the loop, so init still runs.
        case OneSDK.MY_PERMISSION_OnLaunch: // 其他权限的处理
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Intent pIntent = new Intent("com.engine.sdk.RuntimePermissionDialogActivity");
                    MainActivity.getInstance().startActivityForResult(pIntent, MainActivity.EXIT_CODE);
                    return true;
                }
            }
            // 初始化OneSDK
            OneSDK.getInstance().Init(OneSDK.isDebug);
            break;
        // Unknown codes leave the decision to the caller through the false return.
        default:
            bOK = false;
            break;
        }

        return bOK;
    }

    /**
     * Returns true only if every permission is already granted. Otherwise it starts an
     * asynchronous request for the missing subset and returns false, so the caller must act again
     * once the result arrives. For example, with [RECORD_AUDIO, CAMERA] and CAMERA already
     * granted, only RECORD_AUDIO is requested. A null context or array returns false and requests
     * nothing.
     */
    public static boolean checkPermission(Context context, String[] permissions, int requestCode) {
        boolean bOK = false;
        if (null != context && null != permissions) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    list.add(permissions[i]);
                }
            }

            if (list.size() == 0) { // 权限都已授予
                bOK = true;
            } else { // 申请权限
                String[] MissingPermission = new String[list.size()];
                list.toArray(MissingPermission);
                // The cast means the context must be an Activity whenever something is missing, or
                // a ClassCastException is thrown.
                ActivityCompat.requestPermissions((Activity) context, MissingPermission, requestCode);
            }
        }

        return bOK;
    }
}
