/*
 * Runs a face-warping editor that shows MainDeclrn.endBmp on a bitmap mesh of 90 x 120 cells and
 * moves the mesh vertices under the finger according to the chosen tool and brush radius. onCreate
 * sets up an interstitial ad, a help dialog, the tool buttons and an AsyncTask whose onPostExecute
 * places a MeshView in the image holder. The tool and radius live in static fields that onClick
 * writes and MeshView.warp reads. warp runs from touch events and, outside move mode, from a
 * worker loop that repeats the effect every 80 ms while the finger is down. Saving draws the main
 * frame into a bitmap, crops fully transparent borders, writes a JPEG to external storage and then
 * opens DisplayFinalImage, after the ad if one is loaded. Gallery and camera results are decoded
 * and handed to CropingImage through MainDeclrn.startBmp.
 */
package com.renvevik.maniphotofacemaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One onClick serves the tool, radius, gallery and camera buttons, while the save button gets its
 * own Saveimage listener.
 */
public class Face_Editing_Activity extends Activity implements View.OnClickListener {
	/**
	 * onActivityResult treats this request code as a camera result and 101 as a gallery result.
	 */
	private static final int CAMERA_REQUEST = 202;
	/**
	 * Holds the selected tool as its button's view id, and is static so warp sees the same value
	 * on the UI thread and on the worker thread.
	 */
	static int mode;
	public static Bitmap finalEditedBitmap;
	/**
	 * Holds the undistorted grid positions that dstFix and the remove tool restore toward; 22022 =
	 * 91 columns x 121 rows x 2 coordinates.
	 */
	public static final float originalMesh[] = new float[22022];
	/**
	 * Warped vertex positions drawn by MeshView. Both arrays are static, so every MeshView in
	 * the process shares and resets them.
	 */
	public static final float warpedMesh[] = new float[22022];
	/**
	 * Brush radius in pixels, compared directly with distances between touch points and mesh
	 * vertices.
	 */
	static int radius = 66;
	 
	LinearLayout brushSelector, imagePicker;
	RelativeLayout radius_Layout;
	private String _url;
	ImageView move, grow, shrink, twirl, twirlCw, remove,
			save;
	FrameLayout frameHolder;
	/**
	 * Replaced in onCreate by the real display density before any radius is computed from it.
	 */
	float density = 1.50f;
	Bitmap bmp;
	ImageView radiusExtraSmall, radiusSmall, radiusMedium, radiusLarge, radiusExtraLarge;
	ProgressDialog ProgressDialog_ring;
	Uri imgUri;
	InterstitialAd mInterstitialAd;
	ViewTreeObserver observer;
	RelativeLayout relativeLayout_main;

	View img_view;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editpage);

		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		// The ad is requested now so that it may be loaded by the time the user saves.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.fullpage2));
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
		mInterstitialAd.setAdListener(new AdListener() {
			// Closing the ad continues to DisplayFinalImage, the same screen nextactivity opens
			// when no ad is ready.
			public void onAdClosed() {
				startActivity(new Intent(getApplicationContext(),
						DisplayFinalImage.class).addFlags(
						Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});

		// Show Alert Dialog For How to Use
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("How to use");
		alert.setMessage("Touch image with finger and move");
		alert.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Targets this same activity; with CLEAR_TOP and SINGLE_TOP, Android hands
						// the intent to the existing instance on top rather than creating a new
						// one.
						startActivity(new Intent(getApplicationContext(),
								Face_Editing_Activity.class).addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP)
								.addFlags(
										Intent.FLAG_ACTIVITY_SINGLE_TOP));

					}
				});
		alert.show();

		// Calculate myDensity
		density = getResources().getDisplayMetrics().density;
		// The brush starts at 66 dp, so density 1.5 gives 99 px and density 3.0 gives 198 px.
		radius = (int) (66 * density);

		frameHolder = findViewById(R.id.mainImageHolder);
		// execute runs onPreExecute at once on this thread, so frameHolder must be assigned first;
		// onPostExecute runs only after onCreate returns, when the views and mode are set.
		new CheckNullValues().execute();

		// Initialize views
		initializeViews();

		// Smallest radius and move mode selected initially
		radiusExtraSmall.setBackgroundResource(R.drawable.small_press);
		move.setBackgroundResource(R.drawable.smd_press);
		radius_Layout.setVisibility(View.VISIBLE);
		// Save button listener
		ButtonListeners();
		mode = R.id.move;
	}

	// Ends the mesh view's worker thread with the screen
	protected void onDestroy() {
		super.onDestroy();
		if (img_view != null)
			((MeshView) img_view).thread.interrupt();
	}

	public void onActivityResult(int requestCode, int res, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, res, imageReturnedIntent);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4 and keeps no alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		switch (requestCode) {

		case 101:
			if (res == Activity.RESULT_OK && imageReturnedIntent != null) {
				try {
					// A stream that can't be opened prints its trace and leaves the decision to
					// the null check below.
					bmp = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(imageReturnedIntent.getData()),
							null, options);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();

				}
				if (bmp == null) {
					Toast.makeText(getApplicationContext(),
							"Image could not be loaded..", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent(this, CropingImage.class);
					// The decoded image is handed over in the static MainDeclrn.startBmp rather
					// than in the Intent.
					MainDeclrn.startBmp = bmp;
					startActivity(intent);
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Image could not be loaded..", Toast.LENGTH_SHORT)
						.show();
			}

			break;

		case CAMERA_REQUEST:
			if (res == Activity.RESULT_OK) {
				// imgUri comes from GalleryCreation.takePhoto in onClick, so this case depends on
				// that button having been pressed earlier.
				bmp = BitmapFactory.decodeFile(imgUri.getPath(), options);
				if (bmp == null) {
					Toast.makeText(getApplicationContext(),
							"Image could not be loaded..", Toast.LENGTH_SHORT)
							.show();
				} else {

					Intent intent = new Intent(this, CropingImage.class);
					MainDeclrn.startBmp = bmp;
					startActivity(intent);
				}
			} else {

				Toast.makeText(getApplicationContext(),
						"Image could not be loaded..", Toast.LENGTH_SHORT)
						.show();
			}

			break;

		default:
			// Any other request code also reports a load failure.
			Toast.makeText(getApplicationContext(),
					"Image could not be loaded..", Toast.LENGTH_SHORT).show();
		}

	}

	// Initialize the views
	private void initializeViews() {

		move = findViewById(R.id.move);
		move.setOnClickListener(this);

		remove = findViewById(R.id.remove);
		remove.setOnClickListener(this);

		twirl = findViewById(R.id.twirl);
		twirl.setOnClickListener(this);

		twirlCw = findViewById(R.id.twirlcw);
		twirlCw.setOnClickListener(this);

		grow = findViewById(R.id.grow);
		grow.setOnClickListener(this);

		shrink = findViewById(R.id.shrink);
		shrink.setOnClickListener(this);

		brushSelector = findViewById(R.id.brush_selector_layout);
		imagePicker = findViewById(R.id.photo_selector_layout);
		imagePicker.findViewById(R.id.gallery).setOnClickListener(this);
		imagePicker.findViewById(R.id.camera).setOnClickListener(this);
		radius_Layout = findViewById(R.id.radius_layout);
		save = findViewById(R.id.save_image);
		radiusExtraSmall = findViewById(R.id.radius_extra_small);
		radiusExtraSmall.setOnClickListener(this);

		radiusSmall = findViewById(R.id.radius_small);
		radiusSmall.setOnClickListener(this);

		radiusMedium = findViewById(R.id.radius_medium);
		radiusMedium.setOnClickListener(this);

		radiusLarge = findViewById(R.id.radius_large);
		radiusLarge.setOnClickListener(this);

		radiusExtraLarge = findViewById(R.id.radius_extra_large);
		radiusExtraLarge.setOnClickListener(this);

		relativeLayout_main = findViewById(R.id.mainframe);
	}

	// Save button listener
	public void ButtonListeners() {

		save.setOnClickListener(new Saveimage());

	}

	// To Save image
	class Saveimage implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Restores the tool icons to their starting look with move highlighted, then saves.
			move.setBackgroundResource(R.drawable.smd_press);
			grow.setBackgroundResource(R.drawable.bt_unp);
			shrink.setBackgroundResource(R.drawable.pkr_unp);
			twirl.setBackgroundResource(R.drawable.left_unp);
			twirlCw.setBackgroundResource(R.drawable.right_unp);
			remove.setBackgroundResource(R.drawable.er_unp);

			generateFile();
		}

	}

	// Change view according to current selection
	public void onClick(View buttonView) {
		// Each tool case stores its id in mode, highlights its own icon, resets the other five and
		// shows the radius bar if hidden; each radius case sets radius to a base size in dp times
		// density and highlights its own icon.
		switch (buttonView.getId()) {

		case R.id.gallery:
			GalleryCreation.pickImage(this);
			break;

		case R.id.camera:
			// The returned Uri is kept for the CAMERA_REQUEST case of onActivityResult.
			imgUri = GalleryCreation.takePhoto(this);
			break;

		case R.id.twirlcw:
			mode = R.id.twirlcw;
			move.setBackgroundResource(R.drawable.smd_unp);
			grow.setBackgroundResource(R.drawable.bt_unp);
			shrink.setBackgroundResource(R.drawable.pkr_unp);
			twirl.setBackgroundResource(R.drawable.left_unp);
			twirlCw.setBackgroundResource(R.drawable.right_press);
			remove.setBackgroundResource(R.drawable.er_unp);
			if (radius_Layout.getVisibility() == View.GONE) {
				radius_Layout.setVisibility(View.VISIBLE);
			}

			break;

		case R.id.twirl:
			mode = R.id.twirl;
			move.setBackgroundResource(R.drawable.smd_unp);
			grow.setBackgroundResource(R.drawable.bt_unp);
			shrink.setBackgroundResource(R.drawable.pkr_unp);
			twirl.setBackgroundResource(R.drawable.left_press);
			twirlCw.setBackgroundResource(R.drawable.right_unp);
			remove.setBackgroundResource(R.drawable.er_unp);
			if (radius_Layout.getVisibility() == View.GONE) {
				radius_Layout.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.shrink:
			mode = R.id.shrink;
			move.setBackgroundResource(R.drawable.smd_unp);
			grow.setBackgroundResource(R.drawable.bt_unp);
			shrink.setBackgroundResource(R.drawable.pkr_press);
			twirl.setBackgroundResource(R.drawable.left_unp);
			twirlCw.setBackgroundResource(R.drawable.right_unp);
			remove.setBackgroundResource(R.drawable.er_unp);
			if (radius_Layout.getVisibility() == View.GONE) {
				radius_Layout.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.grow:
			mode = R.id.grow;
			move.setBackgroundResource(R.drawable.smd_unp);
			grow.setBackgroundResource(R.drawable.bt_press);
			shrink.setBackgroundResource(R.drawable.pkr_unp);
			twirl.setBackgroundResource(R.drawable.left_unp);
			twirlCw.setBackgroundResource(R.drawable.right_unp);
			remove.setBackgroundResource(R.drawable.er_unp);
			if (radius_Layout.getVisibility() == View.GONE) {
				radius_Layout.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.remove:
			mode = R.id.remove;
			move.setBackgroundResource(R.drawable.smd_unp);
			grow.setBackgroundResource(R.drawable.bt_unp);
			shrink.setBackgroundResource(R.drawable.pkr_unp);
			twirl.setBackgroundResource(R.drawable.left_unp);
			twirlCw.setBackgroundResource(R.drawable.right_unp);
			remove.setBackgroundResource(R.drawable.er_pre);
			if (radius_Layout.getVisibility() == View.GONE) {
				radius_Layout.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.move:
			mode = R.id.move;
			move.setBackgroundResource(R.drawable.smd_press);
			grow.setBackgroundResource(R.drawable.bt_unp);
			shrink.setBackgroundResource(R.drawable.pkr_unp);
			twirl.setBackgroundResource(R.drawable.left_unp);
			twirlCw.setBackgroundResource(R.drawable.right_unp);
			remove.setBackgroundResource(R.drawable.er_unp);
			if (radius_Layout.getVisibility() == View.GONE) {
				radius_Layout.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.radius_extra_large:
			// The sizes go 66, 99, 132, 165 and 198 dp in steps of 33; at density 2 this one is
			// 396 px, and it applies from the next warp call on.
			radius = (int) (198 * density);
			radiusExtraSmall.setBackgroundResource(R.drawable.extrasmall);
			radiusSmall.setBackgroundResource(R.drawable.small);
			radiusMedium.setBackgroundResource(R.drawable.medium);
			radiusLarge.setBackgroundResource(R.drawable.large);
			radiusExtraLarge.setBackgroundResource(R.drawable.bigsize_press);

			break;

		case R.id.radius_large:
			radius = (int) (165 * density);
			radiusExtraSmall.setBackgroundResource(R.drawable.extrasmall);
			radiusSmall.setBackgroundResource(R.drawable.small);
			radiusMedium.setBackgroundResource(R.drawable.medium);
			radiusLarge.setBackgroundResource(R.drawable.large_press);
			radiusExtraLarge.setBackgroundResource(R.drawable.bigsize1);

			break;

		case R.id.radius_medium:
			radius = (int) (132 * density);
			radiusExtraSmall.setBackgroundResource(R.drawable.extrasmall);
			radiusSmall.setBackgroundResource(R.drawable.small);
			radiusMedium.setBackgroundResource(R.drawable.medium_press);
			radiusLarge.setBackgroundResource(R.drawable.large);
			radiusExtraLarge.setBackgroundResource(R.drawable.bigsize1);

			break;

		case R.id.radius_small:
			radius = (int) (99 * density);
			radiusExtraSmall.setBackgroundResource(R.drawable.extrasmall);
			radiusSmall.setBackgroundResource(R.drawable.small_pic);
			radiusMedium.setBackgroundResource(R.drawable.medium);
			radiusLarge.setBackgroundResource(R.drawable.large);
			radiusExtraLarge.setBackgroundResource(R.drawable.bigsize1);

			break;

		case R.id.radius_extra_small:
			radius = (int) (66 * density);
			radiusExtraSmall.setBackgroundResource(R.drawable.small_press);
			radiusSmall.setBackgroundResource(R.drawable.small);
			radiusMedium.setBackgroundResource(R.drawable.medium);
			radiusLarge.setBackgroundResource(R.drawable.large);
			radiusExtraLarge.setBackgroundResource(R.drawable.bigsize1);

			break;

		}
	}

	// The view on which the selected image is loaded and warped
	private class MeshView extends View {
		private final Bitmap mBitmap;
		public float touchX;
		public float touchY;
		/**
		 * Set by onTouchEvent on the UI thread and read by WarpLoop on the worker thread, hence
		 * volatile.
		 */
		public volatile boolean fxActive;
		/**
		 * The move tool's previous finger position, which ACTION_DOWN overwrites before any
		 * ACTION_MOVE reads it.
		 */
		private float mLastWarpX = -9999;
		private float mLastWarpY;
		Paint paint = new Paint();
		Runnable runner;
		private Thread thread;

		public MeshView(Context context, Bitmap bitmap) {
			super(context);
			setFocusable(true);
			setBackgroundColor(Color.TRANSPARENT);
			mBitmap = bitmap;
			paint.setColor(Color.RED);
			runner = new WarpLoop();
			// The worker starts before the mesh is filled, but it warps only while fxActive is
			// true, which needs a touch on the attached view.
			thread = new Thread(runner);
			thread.start();
			float width = mBitmap.getWidth();
			float height = mBitmap.getHeight();
			int vertex = 0;

			// Mesh of 90 x 120 cells over the bitmap
			for (int row = 0; row <= 120; row++) {

				float y = (row * height) / 120;

				for (int column = 0; column <= 90; column++) {

					float x = (column * width) / 90;

					setXY(warpedMesh, vertex, x, y);

					setXY(originalMesh, vertex, x, y);
					vertex++;
				}
			}
		}

		private void setXY(float mesh[], int index, float x, float y) {

			// Turns a vertex number into the offset of its x; vertex 185 starts at float 370, with
			// y at 371.
			index *= 2;
			mesh[index + 0] = x;
			mesh[index + 1] = y;

		}

		public void onDraw(Canvas canvas) {
			// A mesh of 90 x 120 cells needs 91 x 121 vertices, exactly the 22022 floats of
			// warpedMesh read from offset 0; drawBitmapMesh places them in view coordinates, so
			// touch positions compare with vertices without scaling.
			canvas.drawBitmapMesh(mBitmap, 90, 120, warpedMesh, 0,
					null, 0, null);

		}

		/**
		 * synchronized so touch events and WarpLoop never update the mesh at the same time. Each
		 * pass weighs every vertex by p, from its distance dis to the touch point, and moves it by
		 * the rule of the current mode; dstFix then pins the border.
		 */
		public synchronized void warp(float x, float y) {

			// Touches past the right or bottom edge of the bitmap leave the mesh unchanged.
			if ((x <= mBitmap.getWidth() && y <= mBitmap.getHeight())) {

				int i = 0;
				while (i < warpedMesh.length) {

					float dx = x - warpedMesh[i + 0];

					float dy = y - warpedMesh[i + 1];

					float dis = (float) Math.sqrt(dx * dx + dy * dy);

					float p;

					p = 0;
					if ((mode == R.id.twirl) || (mode == R.id.twirlcw)) {

						if (dis < radius) {
							// The twirl weight falls linearly from sqrt(radius)/72 at the touch
							// point to 0 at the radius; with radius 99 it is about 0.138 rad at
							// the center and 0.069 at half the radius.
							p = (float) (Math.sqrt(radius) - (dis / Math
									.sqrt(radius))) / 72;
							if (p < 0)
								p = 0;
						} else
							p = 0;
					} else {
						// The Gaussian weight is e^-(2 dis / radius)^2 / 10: 0.1 at the touch
						// point, about 0.037 at half the radius and 0.0018 at the radius, and
						// never exactly 0.
						p = (float) Math
								.pow(Math.E,
										-(Math.pow((2 * (double) dis / radius), 2))) / 10;
					}

					// Gaussian weights peak at 0.1, and a twirl weight reaches 1 only when radius
					// is at least 72^2 = 5184.
					if (p >= 1) {

						warpedMesh[i + 0] = x;
						warpedMesh[i + 1] = y;
						if (mode == R.id.remove) {
							warpedMesh[i + 0] = originalMesh[i + 0];
							warpedMesh[i + 1] = originalMesh[i + 1];
						}
					} else {

						if (mode == R.id.grow) {

							// v - (x - v)p pushes a vertex away from the touch point and stretches
							// the image there; a vertex 10 px right of it at p = 0.1 moves 1 px
							// further right.
							warpedMesh[i + 0] = warpedMesh[i + 0] - dx * p;

							warpedMesh[i + 1] = warpedMesh[i + 1] - dy * p;

						}

						else if (mode == R.id.twirl) {

							// atan2(-dy, -dx) is the direction from the touch point to the vertex;
							// the vertex keeps its distance dis and turns by p radians around the
							// touch point.
							float angle = (float) Math.atan2((-dy), (-dx));

							warpedMesh[i + 0] = (float) (x + (dis * Math.cos(angle
									+ (p))));
							warpedMesh[i + 1] = (float) (y + (dis * Math.sin(angle
									+ (p))));

						}

						else if (mode == R.id.twirlcw) {
							float angle = (float) Math.atan2((-dy), (-dx));
							// Same rotation as the twirl case with the angle turned the opposite
							// way.
							warpedMesh[i + 0] = (float) (x + (dis * Math.cos(angle
									- (p))));
							warpedMesh[i + 1] = (float) (y + (dis * Math.sin(angle
									- (p))));

						}

						else if (mode == R.id.remove) {
							float dY = originalMesh[i + 1] - warpedMesh[i + 1];
							float dX = originalMesh[i + 0] - warpedMesh[i + 0];

							// Each pass moves the vertex back toward its original position by 20p
							// times the gap: 2 at the touch point, about 0.74 at half the radius
							// and about 0.04 at the radius.
							warpedMesh[i + 0] = warpedMesh[i + 0] + dX * p * 20;

							warpedMesh[i + 1] = warpedMesh[i + 1] + dY * p * 20;

						}

						else if (mode == R.id.move) {

							// The move tool uses the finger's movement since the previous event,
							// not the vertex's offset from the finger.
							float dY = y - mLastWarpY;
							float dX = x - mLastWarpX;

							// Only a zero-length displacement is skipped.
							if (dY != 0 || dX != 0) {
								float angle = (float) Math.atan2(dY, dX);

								// sqrt(dX^2 + dY^2) times cos(angle) equals dX, so the vertex
								// shifts by the finger's movement times 5p; at the touch point
								// that is 0.5, so a 10 px drag moves the vertex 5 px.
								warpedMesh[i + 0] = (float) (warpedMesh[i + 0] + (((float) Math
										.sqrt(dX * dX + dY * dY)
										* (Math.cos(angle))
										* p * 5)));
								warpedMesh[i + 1] = (float) (warpedMesh[i + 1] + (((float) Math
										.sqrt(dX * dX + dY * dY)
										* (Math.sin(angle)) * p) * 5));
							}

						} else {

							// Covers shrink and any other mode: v + (x - v)p pulls a vertex toward
							// the touch point; at p = 0.1 one 10 px away moves 1 px closer.
							warpedMesh[i + 0] = warpedMesh[i + 0] + (dx * p);

							warpedMesh[i + 1] = warpedMesh[i + 1] + dy * p;

						}

					}

					i += 2;
				}
				// Runs after every pass so no edit can move the border vertices.
				dstFix();
			}
		}

		public boolean onTouchEvent(MotionEvent event) {
			touchX = event.getX();
			touchY = event.getY();

			// Continuous effect while the finger is held, except in move mode
			if (mode != R.id.move) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					fxActive = true;
					break;

				case MotionEvent.ACTION_UP:
					fxActive = false;
					break;
				}
			}
			switch (event.getAction()) {
			// DOWN only records the start; MOVE warps with the previous position and then records
			// the new one, so each displacement covers one event; UP warps once more, which in
			// move mode at the last MOVE position is a zero step and changes nothing.
			case MotionEvent.ACTION_DOWN:
				mLastWarpX = touchX;
				mLastWarpY = touchY;
				break;
			case MotionEvent.ACTION_MOVE:
				warp(touchX, touchY);
				mLastWarpX = touchX;
				mLastWarpY = touchY;
				break;
			case MotionEvent.ACTION_UP:
				warp(touchX, touchY);
				break;
			}

			// invalidate serves the UI thread; the worker requests redraws with postInvalidate.
			invalidate();
			return true;
		}

		/**
		 * Copies the undistorted positions back for the border vertices: all 121 of column 0 and
		 * of column 90, and the 91 of the top row and of the bottom row, which starts at float
		 * offset 120 * 91 * 2 = 21840.
		 */
		public void dstFix() {
			/*
			 * Modifies the destination mesh to restrict the user's ability to
			 * screw up too much
			 */
			int i = 0;
			while (i <= 120) {
				warpedMesh[i * 91 * 2] = originalMesh[i * 91 * 2];
				warpedMesh[i * 91 * 2 + 1] = originalMesh[i * 91 * 2 + 1];
				warpedMesh[(i + 1) * 91 * 2 - 2] = originalMesh[(i + 1) * 91 * 2
						- 2];
				warpedMesh[(i + 1) * 91 * 2 - 1] = originalMesh[(i + 1) * 91 * 2
						- 1];
				// Only 91 columns exist, so the top and bottom rows stop at i = 90 while the side
				// columns run to 120.
				if (i <= 90) {
					warpedMesh[i * 2] = originalMesh[i * 2];
					warpedMesh[i * 2 + 1] = originalMesh[i * 2 + 1];
					warpedMesh[120 * 91 * 2 + i * 2] = originalMesh[120
							* 91 * 2 + i * 2];
					warpedMesh[120 * 91 * 2 + i * 2 + 1] = originalMesh[120
							* 91 * 2 + i * 2 + 1];
				}
				i++;
			}

		}

		class WarpLoop implements Runnable {

			/**
			 * Runs until onDestroy interrupts it. Every 80 ms, while the finger is down, it applies
			 * warp off the UI thread, taking turns with touch events through warp's lock, and
			 * requests a redraw with postInvalidate.
			 */
			public void run() {

				try {

					while (true) {
						if (fxActive) {

							warp(touchX, touchY);
							postInvalidate();

						}

						Thread.sleep(80);

					}
				}

				catch (InterruptedException ie) {
					// onDestroy ended the screen, and the worker with it
				}
			}
		}

	}

	// Generate file and activity change
	public void generateFile() {

		// The frame is captured before any navigation, and the result stays in the public static
		// finalEditedBitmap where other classes can reach it.
		finalEditedBitmap = getMainFrameBitmap(relativeLayout_main);

		saveeditimage(finalEditedBitmap);

		nextactivity();

	}

	// Show in-interstitial ad and change activity
	private void nextactivity() {
		// When the ad is shown, navigation waits for the onAdClosed listener set in onCreate.
		if (mInterstitialAd.isLoaded()) {

			mInterstitialAd.show();

		} else {
			startActivity(new Intent(getApplicationContext(),
					DisplayFinalImage.class).addFlags(
					Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP));

		}

	}

	// Convert View to bitmap and crop transparent bitmap to avoid black space
	// from bitmap
	private Bitmap getMainFrameBitmap(View v) {
		
		// Drawing into ARGB_8888 keeps areas the view doesn't paint transparent, so the crop below
		// can find the image's edges.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.draw(c);
		// Returns null when the view painted nothing opaque.
		b = CropBitmapTransparency(b);
		return b;
	}

	private void saveeditimage(Bitmap finalBitmap) {

		File dir = Environment.getExternalStorageDirectory();
		String root = dir.getAbsolutePath();

		String folderName = MainDeclrn.Edit_Folder_name;

		File folder = new File(root + "/" + folderName);

		// mkdirs just returns false when the folder already exists.
		folder.mkdirs();
		// Names follow yyyyMMdd_HHmmss, so a second save within the same second reuses the name
		// and overwrites the first file.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		Date date = new Date();
		String s = dateFormat.format(date);
		String fname = s + ".jpeg";

		File file = new File(folder, fname);

		_url = dir.getAbsolutePath() + "/" + MainDeclrn.Edit_Folder_name + "/"
				+ fname;

		try (FileOutputStream out = new FileOutputStream(file)) {
			// A null bitmap makes compress throw inside the try, and the catch shows the exception
			// in a toast.
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();

			// The scan broadcast lets gallery apps index the new file.
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(file);
			mediaScanIntent.setData(contentUri);
			this.sendBroadcast(mediaScanIntent);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), e.toString(),
					Toast.LENGTH_LONG).show();

		}
	}

	// Measure the image holder and load the editable image view
	class CheckNullValues extends AsyncTask<Void, Integer, Integer> {
		/**
		 * Runs on the UI thread: registers the size listener and shows a progress dialog the user
		 * can't dismiss until onPostExecute.
		 */
		public void onPreExecute() {

			observer = frameHolder.getViewTreeObserver();
			// The listener records the real holder size after the next layout pass. It may run
			// after doInBackground's fallback sizes are written and then replace them.
			observer.addOnGlobalLayoutListener(new HolderSizeListener());
			ProgressDialog_ring = ProgressDialog
					.show(Face_Editing_Activity.this, "Please wait ...",
							"Loading! ...", true);
			ProgressDialog_ring.setCancelable(false);
			ProgressDialog_ring.setCanceledOnTouchOutside(false);

			super.onPreExecute();
		}

		public Integer doInBackground(Void... v) {

			// Fallback holder size by screen density
			if (MainDeclrn.holderHeight == 0 && MainDeclrn.holderWidth == 0) {
				if (density == 2.0) {
					MainDeclrn.holderHeight = 680;
					MainDeclrn.holderWidth = 480;
				} else if (density == 1.5) {
					MainDeclrn.holderHeight = 675;
					MainDeclrn.holderWidth = 510;
				} else if (density == 1.0) {
					MainDeclrn.holderHeight = 580;
					MainDeclrn.holderWidth = 420;
				} else {
					MainDeclrn.holderHeight = 680;
					MainDeclrn.holderWidth = 480;
				}

			}

			return MainDeclrn.holderHeight;
		}

		public void onPostExecute(Integer integ) {
			MainDeclrn.selectedId = 0;

			// Builds the editor on MainDeclrn.endBmp. It must be non-null here, because the
			// MeshView constructor reads its size.
			img_view = new MeshView(getApplicationContext(),
					MainDeclrn.endBmp);

			frameHolder.removeAllViews();
			frameHolder.addView(img_view);
			ProgressDialog_ring.dismiss();

			super.onPostExecute(integ);

		}

		class HolderSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
			/**
			 * Records the holder's measured size once and unregisters itself, so later layouts
			 * don't overwrite it.
			 */
			public void onGlobalLayout() {

				MainDeclrn.holderHeight = frameHolder.getHeight();
				MainDeclrn.holderWidth = frameHolder.getWidth();
				frameHolder.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
			}

		}

	}

	// Crop bitmap transparent area
	public Bitmap CropBitmapTransparency(Bitmap sourceBitmap) {
		// Bounds start inverted (min at the size, max at -1) so the first visible pixel sets both;
		// if visible pixels span x 3..7 and y 2..4, the result is a 5 x 3 bitmap taken from (3,
		// 2).
		int minX = sourceBitmap.getWidth();
		int minY = sourceBitmap.getHeight();
		int maxX = -1;
		int maxY = -1;
		for (int y = 0; y < sourceBitmap.getHeight(); y++) {
			for (int x = 0; x < sourceBitmap.getWidth(); x++) {
				// getPixel returns an ARGB int, so the top byte is alpha.
				int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
				if (alpha > 0) // pixel is not 100% transparent
				{
					if (x < minX)
						minX = x;
					if (x > maxX)
						maxX = x;
					if (y < minY)
						minY = y;
					if (y > maxY)
						maxY = y;
				}
			}
		}
		// No visible pixel leaves maxX at -1, below minX, and the method returns null.
		if ((maxX < minX) || (maxY < minY))
			return null; // Bitmap is entirely transparent

		// crop bitmap to non-transparent area and return:
		return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1,
				(maxY - minY) + 1);
	}

	public void onBackPressed() {
		// super finishes this screen, then GalleryCreation is opened, clearing activities above it
		// if it is already in the task.
		super.onBackPressed();
		startActivity(new Intent(getApplicationContext(), GalleryCreation.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP));

	}
	
}
