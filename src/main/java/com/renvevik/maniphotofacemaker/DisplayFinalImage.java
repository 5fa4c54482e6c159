package com.renvevik.maniphotofacemaker;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

// Shows the picture that the editor has just saved.
public class DisplayFinalImage extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The picture comes from a static field, not from the Intent that started this screen.
		setContentView(R.layout.displayfinalimage);
		((ImageView) findViewById(R.id.final_image))
				.setImageBitmap(Face_Editing_Activity.finalEditedBitmap);
	}
}
