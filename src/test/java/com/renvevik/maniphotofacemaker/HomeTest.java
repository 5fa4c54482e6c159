/*
 * Starts the app as the launcher does and follows a user through the home list, picks from the
 * gallery and the camera into the crop screen, and the creation viewer's share, delete, home and
 * back. Creations are real 60 x 40 JPEG files in the creations folder. The home screen lists the
 * folder again only on resume, so a test that changes the files calls pause().resume() before it
 * checks the list. Gallery picks read the bytes registered for SCANNED on the content resolver.
 * The Scanner shadow serves only the share test, where it answers every scan with SCANNED.
 */
package com.renvevik.maniphotofacemaker;

import static com.renvevik.maniphotofacemaker.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.renvevik.maniphotofacemaker.Adapter_Wrap.Gallery_Adapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The launcher screen and the creation viewer. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Serves twice: as the picked gallery image and as the content Uri the scanner hands back.
	 */
	static final Uri SCANNED = Uri.parse("content://media/external/images/media/7");
	/**
	 * The same path that GalleryCreation.onResume lists.
	 */
	File folder = new File(Environment.getExternalStorageDirectory(), MainDeclrn.Edit_Folder_name);

	/** The system's scanner answers with the file's content Uri; Robolectric's never calls back. */
	@Implements(MediaScannerConnection.class)
	public static class Scanner {
		@Implementation
		protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
				MediaScannerConnection.OnScanCompletedListener callback) {
			// Answers at once, on the caller's thread, and only for the first path.
			callback.onScanCompleted(paths[0], SCANNED);
		}
	}

	/** Starts what the launcher starts, as a user's tap on the icon does. */
	@SuppressWarnings("unchecked")
	static ActivityController<Activity> launch() throws Exception {
		// The screen is found from the package's launch intent rather than named, so the
		// manifest's launcher entry is part of what is checked.
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity((Class<Activity>) Class.forName(
				intent.getComponent().getClassName()), intent).setup();
	}

	File creation(String name) throws IOException {
		// The folder may not exist yet in fresh test storage.
		folder.mkdirs();
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(jpeg(60, 40, Color.BLUE));
		}
		return file;
	}

	static ListView list(Activity home) {
		return home.findViewById(R.id.creations);
	}

	@Test
	public void launcherListsTheSavedCreationsOneImageARow() throws Exception {
		ActivityController<Activity> home = launch();
		// With no folder yet, listFiles gives null and the list is empty.
		assertEquals(0, list(home.get()).getAdapter().getCount());

		// The files are written out of name order, and a non-JPEG file is added beside them.
		creation("20250102_101010.jpeg");
		creation("20250101_101010.jpeg");
		new File(folder, "notes.txt").createNewFile();
		home.pause().resume();
		ListView list = list(home.get());
		// Two rows: the .txt file is left out.
		waitFor(() -> list.getChildCount() == 2);
		// The list is sorted by path, so the older timestamp comes first.
		assertEquals(new File(folder, "20250101_101010.jpeg").getPath(), Gallery_Adapter.imagePaths.get(0));
		ImageView row = list.getChildAt(0).findViewById(R.id.image);
		// The row's image loads later, off the main thread, so the test waits for it.
		waitFor(() -> row.getDrawable() != null);
		// Each row spans the full screen width.
		assertEquals(home.get().getResources().getDisplayMetrics().widthPixels, list.getChildAt(0).getWidth());
	}

	@Test
	public void aPickFromTheGalleryOpensTheCrop() throws Exception {
		Activity home = launch().get();
		home.findViewById(R.id.gallery).performClick();
		IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		assertEquals(101, pick.requestCode);

		// openInputStream on this Uri now gives a 30 x 20 JPEG, and a width of 30 proves that this
		// picture was handed on.
		shadowOf(home.getContentResolver()).registerInputStream(SCANNED,
				new ByteArrayInputStream(jpeg(30, 20, Color.RED)));
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(SCANNED));
		nextStarted(home, CropingImage.class);
		assertEquals(30, MainDeclrn.startBmp.getWidth());
	}

	@Test
	public void aPhotoFromTheCameraOpensTheCrop() throws Exception {
		Activity home = launch().get();
		Intent shot = takePhoto(home, R.id.camera, 50, 70);
		Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes outside the creations folder, so a photo that is never edited never
		// shows as a creation.
		assertFalse(output.getPath().startsWith(folder.getPath()));
		// Camera results come back with null data; home reads the file it named.
		shadowOf(home).receiveResult(shot, Activity.RESULT_OK, null);
		nextStarted(home, CropingImage.class);
		assertEquals(70, MainDeclrn.startBmp.getHeight());
	}

	@Test
	public void aCancelledOrUnreadablePickOpensNothing() throws Exception {
		Activity home = launch().get();
		home.findViewById(R.id.gallery).performClick();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		Intent shot = takePhoto(home, R.id.camera, 5, 5);
		// Undecodable bytes make the gallery decode return null rather than throw.
		shadowOf(home.getContentResolver()).registerInputStream(SCANNED,
				new ByteArrayInputStream("not a picture".getBytes()));

		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(SCANNED));
		shadowOf(home).receiveResult(pick, Activity.RESULT_CANCELED, null);
		shadowOf(home).receiveResult(shot, Activity.RESULT_CANCELED, null);
		// An unreadable pick, a cancelled pick and a cancelled photo each show the toast: three in
		// all.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("Image could not be loaded..", ShadowToast.getTextOfLatestToast());
		// Both request intents were already taken off the queue, so null here means no crop screen
		// was started.
		assertNull(shadowOf(home).getNextStartedActivityForResult());
	}

	/** Taps the first row, as a user does, and opens what the tap asks for. */
	Activity viewFirstCreation(Activity home) throws Exception {
		list(home).getChildAt(0).findViewById(R.id.image).performClick();
		IntentForResult view = shadowOf(home).getNextStartedActivityForResult();
		// Request code 1 marks the creation viewer, whose result home ignores and answers by
		// listing the folder again on resume.
		assertEquals(1, view.requestCode);
		return Robolectric.buildActivity(CreationImage_Display.class, view.intent).setup().get();
	}

	@Test
	public void aTapOnACreationShowsIt() throws Exception {
		File file = creation("20250101_101010.jpeg");
		Activity shown = viewFirstCreation(launch().get());
		// The viewer gets the file's absolute path in the filepath extra.
		assertEquals(file.getPath(), shown.getIntent().getStringExtra("filepath"));
		ImageView image = shown.findViewById(R.id.iv_image);
		waitFor(() -> image.getDrawable() != null);
	}

	@Test
	@Config(shadows = Scanner.class)
	public void shareSendsTheScannedPicture() throws Exception {
		creation("20250101_101010.jpeg");
		Activity shown = viewFirstCreation(launch().get());
		shown.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(shown).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share Image", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		// The shared stream is the scanner's content Uri, not the file's path.
		assertEquals(SCANNED, send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(shown.getString(R.string.app_name)));
	}

	@Test
	public void deleteRemovesTheFileAndItsRow() throws Exception {
		creation("20250101_101010.jpeg");
		File second = creation("20250102_101010.jpeg");
		ActivityController<Activity> home = launch();
		ListView list = list(home.get());
		// Row 1 is the later name after the sort, so the file deleted is the second one.
		list.getChildAt(1).findViewById(R.id.image).performClick();
		Intent view = shadowOf(home.get()).getNextStartedActivityForResult().intent;
		Activity shown = Robolectric.buildActivity(CreationImage_Display.class, view).setup().get();

		shown.findViewById(R.id.delete).performClick();
		assertFalse(second.exists());
		// Delete also drops the path from the adapter's static list, before home is resumed.
		assertEquals(1, Gallery_Adapter.imagePaths.size());
		assertTrue(shown.isFinishing());
		// Resuming lists the folder again and finds only the remaining file.
		home.pause().resume();
		assertEquals(1, list(home.get()).getAdapter().getCount());
	}

	@Test
	public void homeAndBackReturnToTheCreations() throws Exception {
		creation("20250101_101010.jpeg");
		Activity shown = viewFirstCreation(launch().get());
		// The home button and back both start GalleryCreation with clear top and single top set.
		shown.findViewById(R.id.home).performClick();
		assertWentHome(shown);
		shown.onBackPressed();
		assertWentHome(shown);
		assertTrue(shown.isFinishing());

		// The editor takes its picture from endBmp and the crop screen takes its picture from
		// startBmp, so each is set before that screen is built.
		MainDeclrn.endBmp = picture(40, 40, Color.RED);
		Activity editor = Robolectric.buildActivity(Face_Editing_Activity.class).setup().get();
		editor.onBackPressed();
		assertWentHome(editor);
		MainDeclrn.startBmp = picture(40, 40, Color.RED);
		Activity crop = Robolectric.buildActivity(CropingImage.class).setup().get();
		crop.onBackPressed();
		assertWentHome(crop);
		// Its guide frame comes a second later; no other screen's work waits behind it.
		ViewGroup area = crop.findViewById(R.id.frame_relative_main);
		waitFor(() -> area.getChildCount() == 2);
	}
}
