package com.renvevik.maniphotofacemaker;

import android.graphics.Bitmap;

/**
 * Values the screens hand on to each other: the picked photo, its crop, the editor's measured
 * holder size and the creations folder's name under external storage.
 */
public class MainDeclrn {
	/**
	 * These are static, so they last as long as the process and every screen shares them.
	 */
	public static Bitmap startBmp, endBmp;
	public static int selectedId, holderHeight, holderWidth;
	public static String Edit_Folder_name = "FaceWarpCreations";
}
