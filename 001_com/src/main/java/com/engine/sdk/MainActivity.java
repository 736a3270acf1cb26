/*
 * Unity host activity that forwards lifecycle, key, intent and activity-result callbacks to the
 * OneSDK singleton, and runs a two-step photo flow for the Unity side. OnAddPhoto opens the
 * gallery. The picked image goes to the system crop activity, which writes a 128x128 JPEG to a
 * fixed file in the public DCIM folder. On success, that file's path is passed to the Unity object
 * "Client" through OnSelectFile. The static Instance set in onCreate is what OneSDK reads for
 * every SDK call, so it must be set before OneSDK.Init runs.
 */
package com.engine.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.brimemex.lhj.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

public class MainActivity extends UnityPlayerActivity {
	/**
	 * Holds the most recently created activity; it stays null until onCreate runs, and OneSDK gets
	 * its Activity context for every SDK call through getInstance.
	 */
	private static MainActivity Instance = null;
	/**
	 * Request codes let onActivityResult tell the gallery pick, the crop step and the exit flow
	 * apart.
	 */
	static final int OPENFILE_CODE = 1;
	static final int CROPFILE_CODE = 2;
	public static final int EXIT_CODE = 3;
	String currentPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before Init, because Init reads this activity through getInstance for package
		// metadata and SDK setup.
		Instance = this;

		OneSDK.getInstance().Init(false);
	}

	public static Activity getInstance() {
		return Instance;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		OneSDK.getInstance().onAttachedToWindow();
	}

	@Override
	protected void onStart() {
		super.onStart();

		OneSDK.getInstance().onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();

		OneSDK.getInstance().onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		OneSDK.getInstance().onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		OneSDK.getInstance().onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		OneSDK.getInstance().onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		OneSDK.getInstance().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		OneSDK.getInstance().onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();

		OneSDK.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		OneSDK.getInstance().onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key goes to the SDK, whose return value decides whether the event counts
		// as handled; every other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return OneSDK.getInstance().onKeyDown();
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == OPENFILE_CODE) {
			// A cancelled or empty result returns here, which also skips the superclass call and
			// the SDK forwarding at the end of the method.
			if (resultCode != RESULT_OK || data == null) {
				return;
			} else {
				Uri uri = data.getData();
				// The crop writes its output to this path, and the same DCIM path is rebuilt when
				// the crop result arrives, so the two strings must stay identical.
				Uri imageCropedCacheUri = Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/lhj_cache.jpg");

				// Asks for a square 1:1 crop scaled to 128 by 128 pixels.
				Intent intent = cropImage(uri, imageCropedCacheUri, 1, 1, 128, 128);
				startActivityForResult(intent, CROPFILE_CODE);
			}
		} else if (requestCode == CROPFILE_CODE) {
			if (resultCode != RESULT_OK || data == null) {
				return;
			} else {
				// Unity receives the file path rather than image data, because the crop intent
				// sets "return-data" to false and writes to the EXTRA_OUTPUT file instead.
				UnityPlayer.UnitySendMessage("Client", "OnSelectFile", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/lhj_cache.jpg");
			}
		} else if (requestCode == EXIT_CODE) {
			// After finishing, control still falls through to the superclass and SDK forwarding
			// below.
			this.finish();
		}

		super.onActivityResult(requestCode, resultCode, data);

		OneSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds an intent for the "com.android.camera.action.CROP" action that saves the cropped
	 * image as a JPEG at imageCropedCacheUri; the caller must start it with startActivityForResult
	 * to get the result back.
	 */
	public static Intent cropImage(Uri imageUri, Uri imageCropedCacheUri, int aspectX, int aspectY, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCropedCacheUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);

		return intent;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		OneSDK.getInstance().onNewIntent(intent);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go to RuntimePermissionHandler first, and the superclass sees them
        // only when that handler returns false.
        if (! RuntimePermissionHandler.onRequestPermissionsResultHandler(this, requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

	/**
	 * The picked image comes back through onActivityResult under OPENFILE_CODE, where the crop
	 * step starts.
	 */
	protected void OnAddPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, OPENFILE_CODE);
	}
}
