/*
 * Shows one saved creation full screen and lets the user share it, delete it or go back to the
 * gallery. onCreate reads the position and filepath extras. The picture shown is the adapter's
 * path at position, while sharing and deleting act on the filepath extra. Sharing first has the
 * media scanner index the file so that its callback supplies a content Uri for the share intent.
 * Deleting removes both the file and the list entry, then closes the screen.
 */
package com.renvevik.maniphotofacemaker;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.renvevik.maniphotofacemaker.Adapter_Wrap.Gallery_Adapter;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class CreationImage_Display extends Activity {
    ImageView imageView;
    ArrayList<String> list;
    int position;
    String filePath;
    Gallery_Adapter adapter;
    Button delete;
    Button shareimage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.creatnimageview);
        this.adapter = new Gallery_Adapter(this);
        // This keeps a reference to the adapter's own list, not a copy, so the remove() in the
        // delete handler also changes the adapter's data.
        this.list = this.adapter.imagePaths;
        Intent intent = getIntent();
        // Both extras must be present, and position must be a valid index into the adapter's list
        // or the get() below throws.
        this.position = intent.getExtras().getInt("position");
        this.filePath = intent.getExtras().getString("filepath");
        this.imageView = findViewById(R.id.iv_image);
        Glide.with(this).load(this.list.get(this.position)).centerCrop().into(this.imageView);
      shareimage=findViewById(R.id.share);
      shareimage.setOnClickListener(new View.OnClickListener()
      {
          @Override
          public void onClick(View view) {
              // The Uri is only known once scanning finishes, so the share intent is built inside
              // the completion callback rather than here.
              MediaScannerConnection.scanFile(CreationImage_Display.this, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                  @Override
                  public void onScanCompleted(String s, Uri uri) {
                      Intent intent = new Intent(Intent.ACTION_SEND);
                      intent.setType("image/*");
                      intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + "\n https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
                      intent.putExtra(Intent.EXTRA_STREAM, uri);
                      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                      startActivity(Intent.createChooser(intent, "Share Image"));
                  }
              });

          }
      });

        this.delete = findViewById(R.id.delete);
        this.delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                File file = new File(CreationImage_Display.this.filePath);
                if (file.exists()) {
                    file.delete();
                }
                // position is an int, so this calls the index overload of remove() and drops the
                // entry at that slot rather than searching for a matching object.
                CreationImage_Display.this.list.remove(CreationImage_Display.this.position);
                CreationImage_Display.this.adapter.imagePaths = CreationImage_Display.this.list;
                CreationImage_Display.this.finish();
            }
        });


        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               // With CLEAR_TOP and SINGLE_TOP, an existing GalleryCreation in the task is reused
               // and the activities above it are closed, instead of stacking a new copy.
               startActivity(new Intent(getApplicationContext(), GalleryCreation.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen first, and then the gallery is brought forward the same way
        // as the home button does it.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), GalleryCreation.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));

    }
}
