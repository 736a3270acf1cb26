/*
 * Checks MainActivity's photo picking and its runtime permission answers. A photo takes two
 * activity results, the pick under request code 1 and the crop under code 2, and only then does
 * the cropped file's path reach Unity as a Client.OnSelectFile message; a cancelled or empty
 * result stops the chain silently. Permission answers are routed by request code: 1 is the
 * microphone, 2 the phone state that gates SDK init, and a denial under 2 goes through
 * RuntimePermissionDialogActivity under code 3 before MainActivity finishes.
 */
package com.engine.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.brimemex.lhj.baidu.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class PhotoPermissionTest extends AppTest {
    private static final String[] PHONE = {"android.permission.READ_PHONE_STATE"};
    private static final String[] MIC = {"android.permission.RECORD_AUDIO"};

    @Test
    public void photoIsPickedCroppedAndSentToUnity() throws Exception {
        MainActivity activity = start().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.OnAddPhoto();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1, pick.requestCode);

        Uri image = Uri.parse("content://media/external/images/media/7");
        // Returning the picked image's URI must at once start the crop for that same URI.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // The crop writes to a fixed file in the public DCIM directory, and that path is what
        // Unity receives.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/lhj_cache.jpg";
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(2, crop.requestCode);
        assertEquals(image, crop.intent.getData());
        assertEquals(Uri.parse("file://" + path), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // outputX 128 sets the width of the cropped image.
        assertEquals(128, crop.intent.getIntExtra("outputX", 0));

        // The crop result carries no data; the activity sends the path it chose when starting the
        // crop.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertEquals("Client.OnSelectFile(" + path + ")", UnityPlayer.MESSAGES.get(UnityPlayer.MESSAGES.size() - 1));
    }

    @Test
    public void cancelledOrEmptyPhotoResultsStop() throws Exception {
        MainActivity activity = start().get();
        // A wrong result code or null data, under either request code, must start nothing, send
        // nothing to Unity and not finish the activity.
        activity.onActivityResult(1, Activity.RESULT_CANCELED, new Intent().setData(Uri.parse("content://x/1")));
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        activity.onActivityResult(2, Activity.RESULT_CANCELED, new Intent());
        activity.onActivityResult(2, Activity.RESULT_OK, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(UnityPlayer.MESSAGES.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deniedPermissionOpensTheDialogActivityWhoseResultFinishes() throws Exception {
        MainActivity activity = start().get();
        // Phone state granted (0) and microphone denied (-1) under code 2: the denial starts the
        // dialog activity for a result.
        activity.onRequestPermissionsResult(2, new String[]{PHONE[0], MIC[0]}, new int[]{0, -1});
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        assertEquals(RuntimePermissionDialogActivity.class.getName(),
                activity.getPackageManager().resolveActivity(started.intent, 0).activityInfo.name);

        // Built from a copy of the started intent, as the system would launch it.
        Activity dialog = Robolectric.buildActivity(RuntimePermissionDialogActivity.class, new Intent(started.intent)).setup().get();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_reason), shadowOf(shown).getMessage().toString());
        // The positive button only closes the dialog activity; MainActivity finishes once the
        // result comes back.
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isFinishing());

        assertFalse(activity.isFinishing());
        // RESULT_CANCELED from the dialog activity finishes MainActivity.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionAnswersAreHandledByCode() throws Exception {
        MainActivity activity = start().get();
        // Clears start()'s logs so an initSucceed line below can only come from the code 2 grant.
        ShadowLog.clear();
        // A granted microphone shows no dialog.
        activity.onRequestPermissionsResult(1, MIC, new int[]{0});
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // A denied microphone shows an alert whose positive button opens the app settings screen.
        activity.onRequestPermissionsResult(1, MIC, new int[]{-1});
        AlertDialog mic = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("麦克风", shadowOf(mic).getTitle().toString());
        mic.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.APPLICATION_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        // Empty arrays under code 1 also show the microphone dialog, the second one, and init
        // still hasn't run.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertFalse(logged("initSucceed"));

        // Granting phone state under code 2 runs init and starts no other activity.
        activity.onRequestPermissionsResult(2, PHONE, new int[]{0});
        assertTrue(logged("initSucceed"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An unknown request code returns false and does nothing: no dialog and no activity.
        assertFalse(RuntimePermissionHandler.onRequestPermissionsResultHandler(activity, 7, PHONE, new int[]{-1}));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
