package com.renvevik.maniphotofacemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** What the tests share: waiting for the app's own threads, pictures made here, touches. */
class Screens {

	/** Runs the main looper until the app's threads and Glide have delivered, at most 5 s. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The deadline is wall time because the app's threads run in real time while the looper is
		// idled by hand.
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			// Each round runs the work posted to the main thread, so results from other threads
			// get delivered.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			// After 5 s the test fails rather than hangs.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static Bitmap picture(int width, int height, int color) {
		// ARGB_8888 keeps alpha, so transparent colours stay transparent.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	static byte[] jpeg(int width, int height, int color) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// At quality 90 the colours come back close to the originals but not exact.
		picture(width, height, color).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/**
	 * The system's media provider, which the camera intent asks to scan its file Uri (targets
	 * below 30); this one answers with the file's own Uri, where the camera then writes.
	 */
	public static class Media extends ContentProvider {
		/**
		 * The method and extras are ignored; the path comes back as a file Uri under EXTRA_STREAM.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		public boolean onCreate() {
			return true;
		}

		/**
		 * None of the other operations is used; they answer null or 0.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Clicks the camera control and, as the camera does, writes a photo where it is told. */
	static Intent takePhoto(Activity activity, int cameraId, int width, int height) throws IOException {
		// The provider is registered under the authority "media" before the click that needs it.
		Robolectric.setupContentProvider(Media.class, "media");
		activity.findViewById(cameraId).performClick();
		ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// The editor's camera result must use the same 202 as GalleryCreation's CAMERA_REQUEST.
		assertEquals(202, shot.requestCode);
		Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo is written where EXTRA_OUTPUT points, as a camera app would.
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			out.write(jpeg(width, height, Color.GREEN));
		}
		return shot.intent;
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The event goes straight to the view, with its down time equal to its event time and
		// metaState 0.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	static Intent nextStarted(Activity activity, Class<?> screen) {
		// This consumes the started intent, so the next call sees the one after it.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Home and back go to the one GalleryCreation, brought to the top. */
	static void assertWentHome(Activity activity) {
		int flags = nextStarted(activity, GalleryCreation.class).getFlags();
		// Only these two flags are checked; others may be set too.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
				flags & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}
}
