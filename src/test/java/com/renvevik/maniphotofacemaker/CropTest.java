package com.renvevik.maniphotofacemaker;

import static com.renvevik.maniphotofacemaker.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The crop screen: its guide frame, dragged and resized, and Done. */
@RunWith(RobolectricTestRunner.class)
public class CropTest {

	/**
	 * The finger goes down at (100, 100) in the view's own coordinates and moves by (dx, dy).
	 */
	static void drag(View view, float dx, float dy) {
		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		touch(view, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
		shadowOf(Looper.getMainLooper()).idle(); // the frame is laid out again before the finger lifts
		touch(view, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen, below the code's 250 px offset
	public void theGuideFrameDragsResizesAndDoneHandsOnTheCrop() throws Exception {
		// The holder size that the editor measured on an earlier visit: the frame's aspect.
		MainDeclrn.holderWidth = 480;
		MainDeclrn.holderHeight = 680;
		MainDeclrn.startBmp = picture(200, 300, Color.RED);
		Activity crop = Robolectric.buildActivity(CropingImage.class).setup().get();
		// The crop screen opens with a hint dialog about zooming.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("zoom"));
		assertSame(MainDeclrn.startBmp,
				((BitmapDrawable) ((ImageView) crop.findViewById(R.id.iv_photo)).getDrawable()).getBitmap());

		RelativeLayout area = crop.findViewById(R.id.frame_relative_main);
		// The guide frame is added later as the area's second child, so the test waits for it.
		waitFor(() -> area.getChildCount() == 2);
		RelativeLayout frame = (RelativeLayout) area.getChildAt(1);
		FrameLayout cropImage = crop.findViewById(R.id.cropImage);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frame.getLayoutParams();
		// The width is half the crop area and the height follows the 480:680 holder aspect. For
		// example, 300 px wide gives (int) (300 * 680 / 480) = 425.
		assertEquals(cropImage.getWidth() / 2, params.width);
		assertEquals((int) (params.width * 680f / 480), params.height);

		// It starts centred across the crop area and inside it.
		assertEquals(cropImage.getWidth() / 4, params.leftMargin);
		assertTrue(params.topMargin > 0 && params.topMargin + params.height < cropImage.getHeight());

		// Dragged past the left and top edges, it stops at them; then it follows the finger.
		// Touching it brings it to the front of its own layout and leaves the crop area in place.
		int[] detached = { 0 };
		// This counts detachments of the crop area. Bringing the frame to the front must not
		// remove and re-add the area itself.
		area.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			public void onViewAttachedToWindow(View view) {
			}

			public void onViewDetachedFromWindow(View view) {
				detached[0]++;
			}
		});
		drag(frame.findViewById(R.id.pictureTest), -1000, -1000);
		assertEquals(0, detached[0]);
		assertSame(frame, area.getChildAt(1));
		// The margins are clamped at 0, never negative.
		assertEquals(0, params.leftMargin);
		assertEquals(0, params.topMargin);
		drag(frame.findViewById(R.id.pictureTest), 10, 20);
		assertEquals(10, params.leftMargin);
		assertEquals(20, params.topMargin);

		// Its handle resizes it, keeping the aspect, but not past the crop area.
		int width = frame.getWidth(), height = frame.getHeight();
		// The height grows by dx times the aspect: 100 * 680 / 480 = 141.67, truncated once it is
		// added to the int height.
		drag(frame.findViewById(R.id.handlerCrop), 100, 100);
		assertEquals(width + 100, params.width);
		assertEquals((int) (height + 100 * 680f / 480), params.height);
		// A resize that would pass the crop area is refused as a whole, so the width stays as the
		// first resize left it.
		drag(frame.findViewById(R.id.handlerCrop), 2000, 2000);
		assertEquals(width + 100, frame.getLayoutParams().width);

		crop.findViewById(R.id.doneBtn).performClick();
		// Done crops at the crop area's full width, and the red picture fills its centre.
		assertEquals(cropImage.getWidth(), MainDeclrn.endBmp.getWidth());
		assertEquals(Color.RED, MainDeclrn.endBmp.getPixel(cropImage.getWidth() / 2, cropImage.getHeight() / 2));
		assertEquals(1, MainDeclrn.selectedId);
		nextStarted(crop, Face_Editing_Activity.class);
		assertTrue(crop.isFinishing());
	}
}
