/*
 * Lets the user place and size a crop rectangle over the bitmap in MainDeclrn.startBmp, which is
 * shown zoomable through PhotoViewAttacher, and then passes the captured result to
 * Face_Editing_Activity through MainDeclrn. After onCreate, PlaceFrameTask waits one second so
 * that layout can report the crop area size and the aspect ratio from MainDeclrn's holder
 * dimensions, and then it inflates the frame and centres it. MoveFrame, on the frame's picture,
 * and ResizeFrame, on its handle, share lyParams, selectedFrame and the start and drag fields, so
 * each gesture works from what its ACTION_DOWN recorded.
 */
package com.renvevik.maniphotofacemaker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import uk.co.senab.photoview.PhotoViewAttacher;

public class CropingImage extends Activity{
    RelativeLayout.LayoutParams lyParams;
    ImageView photo;
    FrameLayout cropview_frame;
    View.OnTouchListener moveListener;
    View.OnTouchListener resizeListener;
    Button done;
    RelativeLayout frameArea;
    RelativeLayout addedFrame;
    ImageView picture;
    ImageView handle;
    RelativeLayout selectedFrame ;
    RelativeLayout lastFrame ;
    float dragX;
    float dragY;
    float startX;
    float startY;
    float resizeX;
    float resizeY;
    float startEventX;
    float startEventY;
    int value;
    float ratio;
    int cropheight;
    int cropwidth;
    int ratioheight;
    int ratiowidth;
    private PhotoViewAttacher mAttacher;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cropimg);

     final AlertDialog.Builder alert=new AlertDialog.Builder(this);
     alert.setTitle("Cropping");
     alert.setMessage("With two fingers you can zoom your image \n or you can edit same  image");

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // With CLEAR_TOP and SINGLE_TOP, the running instance on top receives this intent,
                // and no second CropingImage is created.
                startActivity(new Intent(getApplicationContext(),CropingImage.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }

        });
        alert.show();

        cropview_frame = findViewById(R.id.cropImage);
        frameArea = findViewById(R.id.frame_relative_main);

        done = findViewById(R.id.doneBtn);
        photo = findViewById(R.id.iv_photo);
        photo.setImageBitmap(MainDeclrn.startBmp);
        mAttacher=new PhotoViewAttacher(photo);
        done.setOnClickListener(new DoneCropping());
        // These must exist before PlaceFrameTask finishes, because addFrame hands them to the new
        // frame's views.
        moveListener = new MoveFrame();
        resizeListener= new ResizeFrame();
        new PlaceFrameTask().execute();
    }

    class DoneCropping implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            value = 0;
            // The drawing cache renders cropview_frame as it appears now. createBitmap keeps a
            // copy because disabling the cache in the next step discards the cached bitmap.
            cropview_frame.setDrawingCacheEnabled(true);
            Bitmap b = Bitmap.createBitmap(cropview_frame.getDrawingCache());
            cropview_frame.setDrawingCacheEnabled(false);
            MainDeclrn.endBmp = b;
            Intent intent = new Intent(getApplicationContext(), Face_Editing_Activity.class);
            MainDeclrn.selectedId = 1;
            startActivity(intent);
            finish();

        }
    }

    // Moves the given frame, a child of frameArea, to the top of the drawing order
    public void bringFrameToFront(View view) {
        // If the view is not a child of frameArea, selected stays 0 and the first child is
        // moved to the front instead.
        int i = frameArea.getChildCount();
        View[] children = new View[i];
        int selected = 0;
        for (int j = 0; j < i; j++) {
            children[j] = frameArea.getChildAt(j);
            if (view == children[j]) {
                selected = j;
                break;
            }
        }
        // Removing the child and adding it again puts it last, and children are drawn in order, so
        // it is drawn above its siblings.
        frameArea.removeViewAt(selected);
        frameArea.addView(children[selected]);
    }

    /**
     * Inflates a new frame, adds it to frameArea and makes it the selected frame, with its picture
     * and handle wired to the move and resize listeners. Any highlight on the previous frame is
     * cleared first, which relies on lastFrame being set whenever selectedFrame is non-null.
     */
    public void addFrame(int id, int nextid) {
        if (selectedFrame != null) {
            lastFrame.setBackgroundColor(Color.TRANSPARENT);
            selectedFrame = null;
        }
        // Inflating with a null parent leaves the view with no layout params until addView gives
        // it frameArea's defaults, so lyParams is read only after that call.
        addedFrame = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.stickerlayout, null);

		picture = addedFrame.findViewById(R.id.pictureTest);
		handle = addedFrame.findViewById(R.id.handlerCrop);
                    addedFrame.setVisibility(View.VISIBLE);
                    // Its onPostExecute runs later on the UI thread and sizes frameArea to the
                    // crop area with a 250-pixel top margin.
                    new FitFrameAreaTask().execute();
                    frameArea.addView(addedFrame);
                selectedFrame=addedFrame;
                lyParams=(RelativeLayout.LayoutParams)selectedFrame.getLayoutParams();
                lastFrame=selectedFrame;
                handle.setOnTouchListener(resizeListener);
                picture.setOnTouchListener(moveListener);



    }



    /**
     * Resizes the selected frame from drags on its handle. Width grows by the averaged drag, and
     * height grows by ratio times that amount.
     */
    class ResizeFrame implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used because the handle itself moves as the frame
                    // resizes, which would shift coordinates measured relative to the view.
                    startX = lyParams.width;
                    startEventX = event.getRawX();
                    resizeX = 0.0f;
                    startY = lyParams.height;
                    startEventY = event.getRawY();
                    resizeY = 0.0f;
                    break;
                case MotionEvent.ACTION_UP:
                    startX = selectedFrame.getWidth();
                    startY = selectedFrame.getHeight();
                    lyParams.height=selectedFrame.getHeight();
                    lyParams.width=selectedFrame.getWidth();

                    break;
                case MotionEvent.ACTION_MOVE:
                    resizeX = event.getRawX() - startEventX;
                    resizeY = event.getRawY() - startEventY;
                    // Both axes' drags are averaged into one size change. For example, from 400 ×
                    // 600 with ratio 1.5, a drag of +40 x and +20 y gives width 400 + 60/2 = 430
                    // and height 600 + 60 × 1.5 / 2 = 645.
                    lyParams.height = (int) (startY + (resizeY + resizeX) * ratio / 2.0f);
                    lyParams.width = (int) (startX + (resizeX + resizeY) / 2.0f);

                    // The new size is applied only if the frame stays inside the crop area. Width
                    // is then kept at 100 or more and height at ratio × 100 or more, which is 150
                    // with ratio 1.5.
                    if (lyParams.height + lyParams.topMargin < cropheight && lyParams.width + lyParams.leftMargin < cropwidth) {
                        if (lyParams.height < (ratio * 100.0f)) {
                            lyParams.height = (int) (ratio * 100.0f);
                        }
                        if (lyParams.width < 100) {
                            lyParams.width = 100;
                        }
                        selectedFrame.setLayoutParams(lyParams);



                    }
                    break;

            }
            selectedFrame.invalidate();
            return false;
        }
    }


    /**
     * Drags a frame by its picture. On touch-down it selects the frame and brings it to the front,
     * and while moving it keeps the frame within the photo view's bounds.
     */
    class MoveFrame implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (selectedFrame != null) {
                        lastFrame.setBackgroundResource(0);
                        lastFrame.getChildAt(1).setVisibility(View.VISIBLE);
                    }

                    // The touched view is the frame's picture, so its parent is the frame itself,
                    // and it becomes both the selected and the last frame.
                    lastFrame = (RelativeLayout) view.getParent();
                    selectedFrame = lastFrame;
                    lyParams = (RelativeLayout.LayoutParams) selectedFrame.getLayoutParams();
                    selectedFrame.getChildAt(1).setVisibility(View.VISIBLE);
                    bringFrameToFront(selectedFrame);
                    // The margins and the raw touch point recorded here are the origin that every
                    // ACTION_MOVE offsets from.
                    startX = lyParams.leftMargin;
                    startY = lyParams.topMargin;
                    startEventX = event.getRawX();
                    startEventY = event.getRawY();
                    dragY = 0.0f;
                    dragX = 0.0f;
                    break;
                case  MotionEvent.ACTION_UP:
                    startX = lyParams.leftMargin;
                    startY = lyParams.topMargin;
                    break;
                case MotionEvent.ACTION_MOVE:
                    boolean pastFarEdge=false;
                    dragX = event.getRawX() - startEventX;
                    dragY = event.getRawY() - startEventY;
                    // Moving the start point makes startX + dragX equal 0, so the frame cannot be
                    // dragged past the left or top edge. This also rebases later moves in the same
                    // gesture.
                    if (startX + dragX < 0.0f) {
                        startX = -dragX;
                    }
                    if (startY + dragY < 0.0f) {
                        startY = -dragY;
                    }
                    // The far-edge limit is the photo view's size minus the frame's size. With
                    // photo width 1000 and frame width 400 the limit is 600, so startX 500 plus
                    // dragX 150 gives 650, leftMargin is pinned at 600, and topMargin still
                    // follows the drag.
                    if (startX + dragX >= photo.getWidth()-selectedFrame.getWidth()) {
                        lyParams.leftMargin = photo.getWidth()-selectedFrame.getWidth();
                        pastFarEdge=true;
                        lyParams.topMargin = (int) (startY + dragY);
                    }
                    if (startY + dragY >= photo.getHeight()-selectedFrame.getHeight()) {
                        lyParams.topMargin = photo.getHeight()-selectedFrame.getHeight();
                        pastFarEdge=true;
                        lyParams.leftMargin = (int) (startX + dragX);
                    }
                    // When both far edges are passed, both margins are pinned, overriding the
                    // drag-based values that the two checks above set.
                    if ((startY + dragY >= photo.getHeight()-selectedFrame.getHeight() )&& (startX + dragX >= photo.getWidth()-selectedFrame.getWidth())) {
                        pastFarEdge=true;
                        lyParams.topMargin = photo.getHeight()-selectedFrame.getHeight();
                        lyParams.leftMargin = photo.getWidth()-selectedFrame.getWidth();
                    }
                    if(pastFarEdge){
                        selectedFrame.setLayoutParams(lyParams);

                    }else
					{
                        lyParams.leftMargin = (int) (startX + dragX);
                        lyParams.topMargin = (int) (startY + dragY);
                        selectedFrame.setLayoutParams(lyParams);
                    }
                    break;

            }
            frameArea.invalidate();
            return false;
        }
    }

    /**
     * Places the first frame once layout has reported the crop area size. onPreExecute registers
     * the size listener on the UI thread, doInBackground waits off it, and onPostExecute adds and
     * centres the frame back on the UI thread.
     */
    class PlaceFrameTask extends AsyncTask<Void, Void,Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The listener is never removed here, so cropwidth, cropheight and ratio are refreshed
            // on every layout pass of the photo's view tree.
            photo.getViewTreeObserver().addOnGlobalLayoutListener(new CropSizeListener());


        }

        @Override
        public Void doInBackground(Void... voids) {

            try {
                // The sleep gives the first layout time to run before onPostExecute reads
                // cropwidth and ratio. If layout has not run by then, both are still 0 and the
                // frame is sized 0.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;

        }
        class CropSizeListener implements ViewTreeObserver.OnGlobalLayoutListener{
            @Override
            public void onGlobalLayout() {
                cropwidth = cropview_frame.getWidth();
                cropheight = cropview_frame.getHeight();
                ratioheight = MainDeclrn.holderHeight ;
                ratiowidth = MainDeclrn.holderWidth;
                // The cast makes this float division: a holder height of 600 and width of 400 give
                // 1.5 rather than the integer 1. holderWidth must be nonzero.
                ratio = (float) ratioheight/ratiowidth;
            }
        }

            @Override
            public void onPostExecute(Void vid) {
                super.onPostExecute(vid);
                addFrame(2, 2);
                // The frame is half the crop width, with height scaled by ratio. For example, with
                // cropwidth 800 and ratio 1.5, the frame is 400 × 600, leftMargin is 200
                // (centred), and topMargin is cropheight/2 - 300 (centred). cropwidth/2 is integer division.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cropwidth/2, (int) (cropwidth/2 * ratio));
                params.leftMargin = cropwidth / 2 - cropwidth/ 4;
                params.topMargin = (int) (cropheight / 2 - cropwidth / 2 * ratio / 2.0f);
                addedFrame.setLayoutParams(params);
                // lyParams must point at the params now on the frame, so that later move and
                // resize gestures edit the values in effect.
                lyParams = params;
            }

    }

    /**
     * Does no background work. It only defers resizing frameArea to onPostExecute on the UI
     * thread.
     */
    public class FitFrameAreaTask extends AsyncTask<String, Void, String>{
        @Override
        public String doInBackground(String... strings) {
            return null;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onProgressUpdate(Void... values) {
        }

        @Override
        public void onPostExecute(String s) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cropwidth,cropheight);
            frameArea.setLayoutParams(params);
            params.leftMargin = 0;
            params.topMargin = 250;
            params.rightMargin=0;
            // Setting the params again after the margins change makes the layout pick up the new
            // margins.
            frameArea.setLayoutParams(params);

        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, and then the gallery is brought forward, closing any
        // activities above it.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), GalleryCreation.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
  }
