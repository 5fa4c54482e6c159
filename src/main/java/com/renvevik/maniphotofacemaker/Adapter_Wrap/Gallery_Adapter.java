/*
 * Shows image file paths from a static list as full-width cells, each loading its image with
 * Glide. Tapping a cell opens CreationImage_Display for a result, passing the tapped path and its
 * position. Every adapter instance reads the same static path list, so the latest list given to
 * the two-argument constructor serves all of them.
 */
package com.renvevik.maniphotofacemaker.Adapter_Wrap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renvevik.maniphotofacemaker.CreationImage_Display;
import com.renvevik.maniphotofacemaker.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class Gallery_Adapter extends BaseAdapter {



    public Activity activity;
    /**
     * Shared by all instances; the two-argument constructor stores the caller's list itself, while
     * the one-argument constructor keeps whatever list was set before.
     */
    public static ArrayList<String> imagePaths = new ArrayList<String>();
    private static LayoutInflater inflater = null;
    public Gallery_Adapter(Activity a) {
        activity = a;
    }
    public Gallery_Adapter(Activity a, ArrayList<String> paths) {
        activity = a;
        imagePaths = paths;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        // The position itself is returned rather than the path; callers wanting the path must read
        // imagePaths.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The cell width is the full display width in pixels.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        if (convertView == null) {

            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.details_list_img, parent, false);

            holder = new ViewHolder();

            // These layout settings are applied only when a view is newly inflated; recycled views
            // keep them.
            convertView.setLayoutParams(new AbsListView.LayoutParams(width,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            convertView.setPadding(8, 8, 8, 8);

            holder.imageViewgrid = convertView
                    .findViewById(R.id.image);

            // Storing the holder in the tag lets recycled views skip findViewById.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The listener is set again on every bind so the click uses this row's position, not the
        // one a recycled view last showed.
        holder.imageViewgrid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent iCreateimg = new Intent(activity,
                        CreationImage_Display.class);
                // The path is read when the click happens, so it comes from whatever list is
                // current then.
                iCreateimg.putExtra("filepath", imagePaths.get(position));
                iCreateimg.putExtra("position", position);
                // Request code 1 identifies this launch in the activity's onActivityResult.
                activity.startActivityForResult(iCreateimg, 1);

            }
        });
        // Glide replaces any earlier load on a recycled image view with this path.
        Glide.with(activity)
                .load(Gallery_Adapter.imagePaths.get(position))
                .centerCrop()
                .into(holder.imageViewgrid);
        System.gc();
        return convertView;
    }


    static class ViewHolder {

        ImageView imageViewgrid;
    }

}
