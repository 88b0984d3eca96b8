/*
 * Loads the images on external storage from MediaStore into images, newest first, attaching a
 * thumbnail path to each one. AlbumActivity creates one shared instance through the static
 * instance field and calls initialize in every onCreate before it reads images. Thumbnails are
 * queried first so that their paths, keyed by image id, can be looked up while each ImageItem is
 * built from the media query.
 */
package com.melsadex.join.homed.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class PhotoManager {
	Context context;
	ContentResolver contentResolver;
	final String tag = getClass().getSimpleName();
	/**
	 * Maps an image id, as a decimal string, to its thumbnail file path; entries from earlier
	 * initialize calls stay in the map.
	 */
	HashMap<String, String> thumbnailPaths = new HashMap<String, String>();
	List<HashMap<String, String>> imageMaps = new ArrayList<HashMap<String, String>>();
	HashMap<String, Object> extras = new HashMap<String, Object>();
	/**
	 * AlbumActivity keeps a reference to this same list, so initialize clears and refills it in
	 * place rather than replacing it.
	 */
	List<ImageItem> images = new ArrayList<ImageItem>();
	boolean loaded = false;

	/**
	 * Created and read by AlbumActivity, so one loaded image list is shared across activity
	 * instances.
	 */
	static PhotoManager instance;
	
	PhotoManager() {
	}

	/**
	 * The context and resolver are taken only on the first call. Every call queries again, rebuilds
	 * images from scratch and adds to thumbnailPaths without clearing it.
	 */
	void initialize(Context context) {
		// Only the first context is kept; AlbumActivity passes the application context.
		if (this.context == null) {
			this.context = context;
			this.contentResolver = context.getContentResolver();
		}
		long start = System.currentTimeMillis();
		String[] thumbnailProjection = {
		MediaStore.Images.Thumbnails._ID, 
		MediaStore.Images.Thumbnails.IMAGE_ID, 
		MediaStore.Images.Thumbnails.DATA };

		Cursor thumbailCursor = this.contentResolver.query(
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				thumbnailProjection, null, null, null);
		// With no thumbnail rows the map is left as it was, and images without an entry get a null
		// thumbnailPath from the lookup below.
		if (thumbailCursor.moveToFirst()) {
			int thumbnailImageID = thumbailCursor
					.getColumnIndex(MediaStore.Images.Thumbnails._ID);
			int thumbnailImageImageId = thumbailCursor
					.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
			int thumbnailImageData = thumbailCursor
					.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
			do {
				int i = thumbailCursor.getInt(thumbnailImageID);
				int j = thumbailCursor.getInt(thumbnailImageImageId);
				// The int id is turned into a string so it matches Media._ID, which the second
				// query reads with getString, e.g. 42 becomes "42".
				String s = String.valueOf(j);
				String thumbnail = thumbailCursor.getString(thumbnailImageData);
				thumbnailPaths.put(s, thumbnail);
			} while (thumbailCursor.moveToNext());
		}

		final String[] projection = {
				MediaStore.Images.Media._ID, 
				MediaStore.Images.Media.BUCKET_ID, 
				MediaStore.Images.Media.PICASA_ID,
				MediaStore.Images.Media.DATA, 
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.TITLE, 
				MediaStore.Images.Media.SIZE,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATE_MODIFIED
		};
		// Sorted by DATE_MODIFIED with no direction given, so the rows come back oldest first and
		// are reversed below.
		Cursor cursor = contentResolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
				MediaStore.Images.Media.DATE_MODIFIED);
		// Cleared before filling so repeated calls do not add duplicates.
		this.images.clear();
		if (cursor.moveToFirst()) {
			int imageID = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			int image_path = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			int image_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
			int image_title = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
			int image_size = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
			int image_bucket_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int image_buckent_id = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
			int image_picasa_id = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.PICASA_ID);
			int image_date_modified = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
			
			int imageCount = cursor.getCount();
	        do {
	          String ImageID = cursor.getString(imageID);
	          String ImageName = cursor.getString(image_name);
	          String ImagePath = cursor.getString(image_path);
	          String ImageTitle = cursor.getString(image_title);
	          String ImageSize = cursor.getString(image_size);
	          String ImageBucketName = cursor.getString(image_bucket_name);
	          String ImageBucketID = cursor.getString(image_buckent_id);
	          String ImagePicasaID = cursor.getString(image_picasa_id);
	          String date_modified = cursor.getString(image_date_modified);
	          Log.i(tag, ImageID + ", bucketId: " + ImageBucketID
	              + ", picasaId: " + ImagePicasaID
	              + " name:" + ImageName
	              + " path:" + ImagePath
	              + " title: " + ImageTitle
	              + " size: " + ImageSize
	              + " bucket: " + ImageBucketName
	              + "  date_modified: " + date_modified
	              + "---");
	          ImageItem imageItem = new ImageItem();
	          imageItem.imageId = ImageID;
	          imageItem.imagePath = ImagePath;
	          // The thumbnail is found by matching this image's id against the ids collected from
	          // the thumbnail table.
	          imageItem.thumbnailPath = this.thumbnailPaths.get(ImageID);
	          imageItem.date_modified = date_modified;
	          this.images.add(imageItem);
	          
	        } while (cursor.moveToNext());
		}
		Iterator<ImageItem> it = images.iterator();
		
		// Turns the oldest-first order into newest first; e.g. modification dates 100, 200, 300
		// become 300, 200, 100.
		Collections.reverse(images);
		
		for (final ImageItem item : images) {
			Log.d(tag, "----- "+item.imageId+", "+item.imagePath+", "+item.thumbnailPath+"  tiem:  "+item.date_modified);
		}
		// Set only after the list has been fully rebuilt.
		this.loaded = true;
	}
}
