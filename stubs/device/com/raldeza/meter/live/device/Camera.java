/*
 * Stand-in for the phone's camera app: it answers ACTION_IMAGE_CAPTURE with a given picture file.
 * As a camera app does, it first leaves the picture's row in the gallery (the media store), then
 * returns the picture scaled to a thumbnail in the "data" extra. With no picture the capture is
 * cancelled.
 */
package com.raldeza.meter.live.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.shadows.ShadowActivity;

public class Camera {
	final File picture;

	public Camera(File picture) {
		this.picture = picture;
	}

	/** Registers the camera app, so that the capture intent resolves. */
	public void install(Activity activity) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "device.camera";
		info.activityInfo.name = "device.camera.Capture";
		shadowOf(activity.getPackageManager())
				.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
	}

	/** Answers the capture that the activity started, if it started one. */
	public void answer(Activity activity) throws IOException {
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		if (started == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction())) return;
		if (picture == null) {
			shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
			return;
		}
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, picture.getName());
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		byte[] file = Files.readAllBytes(picture.toPath());
		Bitmap full = BitmapFactory.decodeByteArray(file, 0, file.length);
		Bitmap thumbnail = Bitmap.createScaledBitmap(full, 160, 160 * full.getHeight() / full.getWidth(), true);
		shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
	}
}
