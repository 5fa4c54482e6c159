package com.renvevik.maniphotofacemaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.renvevik.maniphotofacemaker.Adapter_Wrap.Gallery_Adapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Launcher and home: lists the saved creations and starts a new photo from the gallery or the
 * camera.
 */
public class GalleryCreation extends Activity implements View.OnClickListener {
	/**
	 * GalleryCreation and the editor both use 202 for the camera; the gallery's 101 is written out
	 * in full in pickImage and onActivityResult, so keep the two codes apart.
	 */
	private static final int CAMERA_REQUEST = 202;
	ListView creations;
	Uri imgUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallerycreation);
		creations = findViewById(R.id.creations);
		findViewById(R.id.gallery).setOnClickListener(this);
		findViewById(R.id.camera).setOnClickListener(this);
	}

	// Read again on every return, so that a save or a delete shows at once
	@Override
	protected void onResume() {
		super.onResume();
		ArrayList<String> list = new ArrayList<String>();
		File[] files = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/" + MainDeclrn.Edit_Folder_name).listFiles();
		// listFiles gives null when the folder does not exist yet or cannot be read; the list is
		// then empty.
		if (files != null) {
			for (File file : files) {
				// Only .jpeg names are listed; any other file in the folder is skipped.
				if (file.getName().endsWith(".jpeg")) {
					list.add(file.getAbsolutePath());
				}
			}
		}
		// This is a plain string sort by path; for names of the form yyyyMMdd_HHmmss that puts the
		// oldest first.
		Collections.sort(list);
		creations.setAdapter(new Gallery_Adapter(this, list));
	}

	public void onClick(View view) {
		if (view.getId() == R.id.gallery) {
			pickImage(this);
		} else {
			// The Uri is kept because the camera's result may come with a null Intent, and
			// onActivityResult reads the file through this Uri.
			imgUri = takePhoto(this);
		}
	}

	// Asks the gallery for one image; it comes back as request 101
	static void pickImage(Activity activity) {
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 101);
	}

	// Has the camera write its photo to a file outside the creations folder, whose Uri is returned
	static Uri takePhoto(Activity activity) {
		// The file name is fixed, so each photo replaces the one before.
		Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpeg"));
		activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
				.putExtra(MediaStore.EXTRA_OUTPUT, uri), CAMERA_REQUEST);
		return uri;
	}

	@Override
	protected void onActivityResult(int requestCode, int res, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, res, imageReturnedIntent);
		// Request 1, the creation viewer, needs nothing: onResume lists the folder again.
		if (requestCode != 101 && requestCode != CAMERA_REQUEST) {
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 takes two bytes a pixel, against four for ARGB_8888, and drops alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bmp = null;
		if (res == RESULT_OK && requestCode == CAMERA_REQUEST) {
			bmp = BitmapFactory.decodeFile(imgUri.getPath(), options);
		} else if (res == RESULT_OK && imageReturnedIntent != null) {
			// An unreadable Uri is caught here. Data that is not an image gives a null bitmap, and
			// both cases end in the toast.
			try {
				bmp = BitmapFactory.decodeStream(getContentResolver()
						.openInputStream(imageReturnedIntent.getData()), null, options);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A cancel, a failure or an undecodable image all show this one toast and start no crop
		// screen.
		if (bmp == null) {
			Toast.makeText(getApplicationContext(), "Image could not be loaded..",
					Toast.LENGTH_SHORT).show();
		} else {
			// The bitmap reaches CropingImage through a static field rather than the Intent.
			MainDeclrn.startBmp = bmp;
			startActivity(new Intent(this, CropingImage.class));
		}
	}
}
