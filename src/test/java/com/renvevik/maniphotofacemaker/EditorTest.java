/*
 * Runs the warp editor under Robolectric on a 90 x 120 red crop and checks it through the static
 * originalMesh and warpedMesh arrays, which hold interleaved x, y pairs. The setup waits for the
 * editor's picture view, and the tests send touches to that view. Each test then reads how far one
 * vertex moved from its rest place. tool() copies the rest grid back before every tool, so each
 * warp is measured from a flat mesh and not from the warps before it. The Screens helpers supply
 * the pictures, touches, waits and started-intent checks.
 */
package com.renvevik.maniphotofacemaker;

import static com.renvevik.maniphotofacemaker.Face_Editing_Activity.originalMesh;
import static com.renvevik.maniphotofacemaker.Face_Editing_Activity.warpedMesh;
import static com.renvevik.maniphotofacemaker.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;

/** The warp editor: its tools, its own photo picking and the save. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	/** The mesh vertex at column 40, row 60 of the 91 x 121 grid: one pixel a cell here. */
	static final int VERTEX = (60 * 91 + 40) * 2;
	/**
	 * Kept so that a test can pause, stop and destroy the editor while a finger is still down.
	 */
	ActivityController<Face_Editing_Activity> controller;
	Face_Editing_Activity editor;
	/**
	 * The holder's one child, which takes every touch these tests send.
	 */
	View picture;

	@Before
	public void openTheEditorOnACrop() throws Exception {
		// Set before setup(), in the place where the crop screen leaves its result.
		MainDeclrn.endBmp = picture(90, 120, Color.RED);
		controller = Robolectric.buildActivity(Face_Editing_Activity.class).setup();
		editor = controller.get();
		FrameLayout holder = editor.findViewById(R.id.mainImageHolder);
		// The picture view arrives through queued work on the main looper, so the setup waits for
		// it rather than reading the holder at once.
		waitFor(() -> holder.getChildCount() == 1);
		picture = holder.getChildAt(0);
	}

	/** A drag on the picture from (x, y) by (dx, dy), with the finger lifted at once. */
	void drag(float x, float y, float dx, float dy) {
		touch(picture, MotionEvent.ACTION_DOWN, x, y);
		touch(picture, MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(picture, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	/**
	 * Returns the vertex's offset on axis 0 (x) or axis 1 (y); for example, a vertex pushed 2 px
	 * left gives moved(0) == -2.
	 */
	float moved(int axis) {
		return warpedMesh[VERTEX + axis] - originalMesh[VERTEX + axis];
	}

	/**
	 * Resets the whole mesh first, then checks that the click lit the button by comparing the
	 * resource id of its background.
	 */
	void tool(int id, int lit) {
		System.arraycopy(originalMesh, 0, warpedMesh, 0, warpedMesh.length);
		editor.findViewById(id).performClick();
		assertEquals(lit, shadowOf(editor.findViewById(id).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aDragWarpsThePictureAndAHeldFingerKeepsWarping() throws Exception {
		// An androidx AlertDialog is already showing when the editor opens.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
				&& dialog instanceof androidx.appcompat.app.AlertDialog));
		// Move is the tool lit on opening, so a plain drag moves the vertex with the finger.
		assertEquals(R.drawable.smd_press, shadowOf(editor.findViewById(R.id.move).getBackground()).getCreatedFromResId());
		drag(40, 60, 5, 5);
		assertTrue(moved(0) > 0 && moved(1) > 0);

		tool(R.id.grow, R.drawable.bt_press);
		// The finger goes down 5 px right of the vertex and is never lifted, so only a warp that
		// keeps running can push the vertex more than 1 px left.
		touch(picture, MotionEvent.ACTION_DOWN, 45, 60);
		waitFor(() -> moved(0) < -1);

		// Leaving the editor with the finger still down ends the worker.
		controller.pause().stop().destroy();
		// After 200 ms for the worker to stop, a snapshot is taken; if the mesh is unchanged 300
		// ms later, nothing wrote to it after destroy.
		Thread.sleep(200);
		float[] left = warpedMesh.clone();
		Thread.sleep(300);
		assertArrayEquals(left, warpedMesh, 0);
	}

	@Test
	public void eachToolWarpsTheMeshItsOwnWayAndTheBorderStays() throws Exception {
		// Every touch here lands at (45, 60), 5 px right of the vertex at (40, 60), so each tool's
		// direction shows in the sign of one axis.
		tool(R.id.grow, R.drawable.bt_press);
		drag(45, 60, 0, 0);
		assertTrue("grow pushes out", moved(0) < 0);
		tool(R.id.shrink, R.drawable.pkr_press);
		drag(45, 60, 0, 0);
		assertTrue("shrink pulls in", moved(0) > 0);
		// The anticlockwise twirl moves the vertex up (negative y), and the clockwise twirl moves
		// it down.
		tool(R.id.twirl, R.drawable.left_press);
		drag(45, 60, 0, 0);
		assertTrue(moved(1) < 0);
		tool(R.id.twirlcw, R.drawable.right_press);
		drag(45, 60, 0, 0);
		assertTrue(moved(1) > 0);
		float twirled = moved(1);
		tool(R.id.remove, R.drawable.er_pre);
		// tool() has just reset the mesh, so the twirl's y offset is added back by hand to give
		// remove something to undo.
		warpedMesh[VERTEX + 1] += twirled;
		// The touch lands 33 px right of the vertex, and remove must still take back more than
		// half of the offset there.
		drag(73, 60, 0, 0);
		assertTrue("remove restores", Math.abs(moved(1)) < twirled / 2);
		tool(R.id.move, R.drawable.smd_press);
		drag(40, 60, 8, 0);
		assertTrue("a level drag moves it too", moved(0) > 0);

		// A warp at the lower left corner leaves every border vertex on the grid.
		tool(R.id.grow, R.drawable.bt_press);
		// Grows next to the lower left corner; the next line shows that the warp reached the
		// vertex at column 1, row 115.
		drag(3, 115, 0, 0);
		assertNotEquals(originalMesh[(115 * 91 + 1) * 2], warpedMesh[(115 * 91 + 1) * 2]);
		for (int row = 0; row <= 120; row++) {
			// Rows 0 and 120 check every column, and all other rows step by 90, so they check only
			// columns 0 and 90: together these are the grid's border.
			for (int column = 0; column <= 90; column += row == 0 || row == 120 ? 1 : 90) {
				int i = (row * 91 + column) * 2;
				assertTrue(warpedMesh[i] == originalMesh[i] && warpedMesh[i + 1] == originalMesh[i + 1]);
			}
		}
	}

	@Test
	public void theRadiusButtonsSetTheBrushAndLightThemselves() {
		// Each entry is button id, radius in dp and the drawable that marks it pressed.
		int[][] buttons = { { R.id.radius_extra_small, 66, R.drawable.small_press },
				{ R.id.radius_small, 99, R.drawable.small_pic }, { R.id.radius_medium, 132, R.drawable.medium_press },
				{ R.id.radius_large, 165, R.drawable.large_press }, { R.id.radius_extra_large, 198, R.drawable.bigsize_press } };
		// The expected radius is dp times density, cut to an int; for example, 66 dp at density 2
		// gives 132.
		float density = editor.getResources().getDisplayMetrics().density;
		for (int[] button : buttons) {
			tool(button[0], button[2]);
			assertEquals((int) (button[1] * density), Face_Editing_Activity.radius);
		}
		// After the last click, the large button shows its plain drawable again, so choosing one
		// size unlights the one before.
		assertEquals(R.drawable.large, shadowOf(editor.findViewById(R.id.radius_large).getBackground()).getCreatedFromResId());
	}

	@Test
	public void theEditorsOwnGalleryAndCameraOpenTheCrop() throws Exception {
		editor.findViewById(R.id.gallery).performClick();
		IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The editor asks for the gallery with the same request code, 101, as the home screen.
		assertEquals(101, pick.requestCode);
		Uri picked = Uri.parse("content://media/external/images/media/3");
		shadowOf(editor.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(30, 20, Color.RED)));
		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		nextStarted(editor, CropingImage.class);
		assertEquals(30, MainDeclrn.startBmp.getWidth());

		// The photo is 50 x 70, so a height of 70 proves that the editor read the camera's file.
		Intent shot = takePhoto(editor, R.id.camera, 50, 70);
		// The camera result carries no data; the photo is found only through the file Uri the
		// editor chose.
		shadowOf(editor).receiveResult(shot, Activity.RESULT_OK, null);
		nextStarted(editor, CropingImage.class);
		assertEquals(70, MainDeclrn.startBmp.getHeight());
		// The same shot, now cancelled, loads nothing and shows the toast.
		shadowOf(editor).receiveResult(shot, Activity.RESULT_CANCELED, null);
		assertEquals("Image could not be loaded..", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveWritesTheWarpedPictureAndShowsIt() throws Exception {
		// Warps first, so the save writes an edited picture rather than the crop as it came.
		drag(40, 60, 5, 5);
		editor.findViewById(R.id.save_image).performClick();
		File[] saved = new File(Environment.getExternalStorageDirectory(), MainDeclrn.Edit_Folder_name).listFiles();
		assertEquals(1, saved.length);
		// The name is eight digits, an underscore, six digits and .jpeg.
		assertTrue(saved[0].getName().matches("\\d{8}_\\d{6}\\.jpeg"));
		Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(90, jpeg.getWidth());
		assertEquals(120, jpeg.getHeight());
		// JPEG is lossy, so the test asks only for a strong red at the centre rather than an exact
		// colour.
		assertTrue(Color.red(jpeg.getPixel(45, 60)) > 200);
		// The first broadcast asks the media scanner to scan the saved file's own Uri.
		Intent scan = shadowOf(editor.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved[0]), scan.getData());

		Intent next = nextStarted(editor, DisplayFinalImage.class);
		Activity shown = Robolectric.buildActivity(DisplayFinalImage.class, next).setup().get();
		ImageView image = shown.findViewById(R.id.final_image);
		// The final screen shows the very bitmap object the editor kept, not a copy.
		assertSame(Face_Editing_Activity.finalEditedBitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void transparentBordersAreTrimmedAndABlankPictureGivesNull() {
		// All the content is a black pixel at (10, 5) and a pixel of alpha 1 at (30, 25).
		Bitmap framed = picture(50, 40, Color.TRANSPARENT);
		framed.setPixel(10, 5, Color.BLACK);
		framed.setPixel(30, 25, Color.argb(1, 0, 0, 0));
		Bitmap trimmed = editor.CropBitmapTransparency(framed);
		// Columns 10 to 30 and rows 5 to 25 give 21 x 21, so even alpha 1 counts as content.
		assertEquals(21, trimmed.getWidth());
		assertEquals(21, trimmed.getHeight());
		assertEquals(Color.BLACK, trimmed.getPixel(0, 0));
		// A picture with no visible pixel trims to null rather than to an empty bitmap.
		assertNull(editor.CropBitmapTransparency(picture(5, 5, Color.TRANSPARENT)));
	}
}
