/*
 * Shows the device's images in a grid and lets the user pick up to nine of them, keeping the picks
 * in the table_image table through dbHelper. onCreate takes the image list from the shared
 * PhotoManager, loads the saved picks from the database and hands both lists to AlbumAdapter. The
 * select listener writes each toggle straight to the database and updates the "n/9" counter.
 * Leaving with the back button or back key first rewrites the table from selectedImages, while the
 * done button leaves without that rewrite. refreshCount reads the count from the database and
 * enables or greys out the done button.
 */
package com.melsadex.join.homed.photo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.melsadex.join.homed.database.DbContract;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BaseActivity {
	/**
	 * Replaced in onCreate by the list read from the database, which is also the list given to the
	 * adapter; saveSelectedImages writes this list back to the table.
	 */
	private List<ImageItem> selectedImages = new ArrayList<ImageItem>();
	private AlbumAdapter adapter;
	private TextView doneButton,backButton;
	private GridView gridView;
	private TextView emptyView;
	TextView countText;
	List<ImageItem> imageList;
	private PhotoManager photoManager;
	
	/**
	 * Static, so other classes can use the placeholder without a reference to the activity; it is
	 * decoded again from bg_item in every onCreate.
	 */
	public static Bitmap placeholderBitmap;
	
	// Removes the image from the saved selection if it is stored there; returns whether it was.
	private boolean removeIfSaved(ImageItem item) {
		ImageItem saved = null;
		dbHelper helper = dbHelper.getInstance(AlbumActivity.this);
		String sql = "select * from table_image where " + DbContract.UserImageColumns.imagePath + " = ?";
		Cursor cursor = helper.database.rawQuery(sql, new String[] { item.imagePath });
		// Only the first row with a matching path is read, and the filled item is used just to
		// tell whether a row was found.
		if (cursor != null && cursor.moveToNext()) {
			saved = new ImageItem();
			saved.imageId = cursor.getString(cursor.getColumnIndexOrThrow(DbContract.UserImageColumns.imageId));
			saved.thumbnailPath = cursor.getString(cursor.getColumnIndexOrThrow(DbContract.UserImageColumns.thumbnailPath));
			saved.imagePath = cursor.getString(cursor.getColumnIndexOrThrow(DbContract.UserImageColumns.imagePath));
		}
		if (cursor != null) {
			cursor.close();
		}
		if (saved != null) {
			// Deletes by path and then shows the new count from the table, e.g. 9 saved becomes
			// "8/9".
			dbHelper.getInstance(AlbumActivity.this).deleteImage(item.imagePath);
			countText.setText(dbHelper.getInstance(AlbumActivity.this).countImages() + "/9");
			return true;
		}
		return false;
	}
	
	/**
	 * The table is emptied first, so after the loop it holds only what saveImage writes for each
	 * entry of selectedImages.
	 */
	final void saveSelectedImages() {
		dbHelper.getInstance(AlbumActivity.this).deleteTable("table_image");
		for (final ImageItem item : selectedImages) {
			dbHelper.getInstance(AlbumActivity.this).saveImage(item);
		}
	}
	
	/**
	 * The counter always comes from the database rather than from a list. For example, with 0
	 * saved images it shows "0/9" and the done button is unclickable and light grey; with 1 or
	 * more it is clickable and black.
	 */
	public final void refreshCount() {
		if (dbHelper.getInstance(AlbumActivity.this).countImages() > 0) {
			countText.setText(dbHelper.getInstance(AlbumActivity.this).countImages() + "/9");
			doneButton.setPressed(true);
			doneButton.setClickable(true);
			doneButton.setTextColor(Color.BLACK);
		} else {
			countText.setText(dbHelper.getInstance(AlbumActivity.this).countImages() + "/9");
			doneButton.setPressed(false);
			doneButton.setClickable(false);
			doneButton.setTextColor(Color.parseColor("#E1E0DE"));
		}
	}
	
	private final class BackClickListener implements View.OnClickListener {
		private BackClickListener() {
		}

		@Override
		public final void onClick(final View v) {
			 // Saves before leaving so the table is rewritten from selectedImages, as the back key
			 // does too.
			 saveSelectedImages();
			 AlbumActivity.this.onBackPressed();
		}
	}
	
	private final class DoneClickListener implements View.OnClickListener {
		private DoneClickListener() {
		}

		@Override
		public final void onClick(final View v) {
			// Leaves without rewriting the table; the select listener has already written each
			// pick to the database.
			AlbumActivity.this.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_album);
		
		AlbumActivity.placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_item);
		
		// Creates the shared PhotoManager on first use; initialize is still called on every
		// onCreate, so imageList is re-queried from MediaStore each time.
		if (PhotoManager.instance == null)
			PhotoManager.instance = new PhotoManager();
		photoManager = PhotoManager.instance;
		Context context = getApplicationContext();
		photoManager.initialize(context);
		imageList = photoManager.images;

        backButton = (TextView) findViewById(R.id.title_back);
        backButton.setOnClickListener(new BackClickListener());
        IconFont.applyToView(backButton);
        gridView = (GridView) findViewById(R.id.myGrid);
        
		// Picks saved on earlier visits, so their toggles can start checked in the adapter.
		List<ImageItem> temp_list = dbHelper.getInstance(this).getAllImages();
		selectedImages = temp_list;
		adapter = new AlbumAdapter(this,imageList,selectedImages);
		gridView.setAdapter(adapter);
		emptyView = (TextView) findViewById(R.id.myText);
		gridView.setEmptyView(emptyView);
		countText = (TextView) findViewById(R.id.title_text);
		doneButton = (TextView) findViewById(R.id.title_right);
		doneButton.setVisibility(View.VISIBLE);
		// Equals temp_list.size(), since a size is never negative.
		int count = temp_list.size() > 0 ? temp_list.size() : 0;
		countText.setText(count + "/9");
		doneButton.setText("完成");
		// At the limit, when the database already holds nine or more images, any tap unchecks the
		// toggle. A tapped image that is already saved is then removed (9 becomes 8), and any
		// other image gets the limit toast. Below the limit, checking saves the image and
		// unchecking deletes it by path, then refreshCount updates the done button.
		adapter.selectListener = new AlbumAdapter.OnSelectListener() {

			@Override
			public void onSelect(ToggleButton mToggle, int position,boolean mChecked, TextView mCount) {
				if (dbHelper.getInstance(AlbumActivity.this).countImages() >= 9) {
					mToggle.setChecked(false);
					mCount.setVisibility(View.GONE);
					if (!removeIfSaved(imageList.get(position))) {
						Toast.makeText(AlbumActivity.this, "只能选择9个", Toast.LENGTH_SHORT).show();
					}
				}else {
					if (mChecked) {
						mCount.setVisibility(View.VISIBLE);
						dbHelper.getInstance(AlbumActivity.this).saveImage(imageList.get(position));
						countText.setText(dbHelper.getInstance(AlbumActivity.this).countImages() + "/9");
					} else {
						dbHelper.getInstance(AlbumActivity.this).deleteImage(imageList.get(position).imagePath);
						mCount.setVisibility(View.GONE);
						countText.setText(dbHelper.getInstance(AlbumActivity.this).countImages() + "/9");
					}
					refreshCount();
				}
			}
		};
		
		doneButton.setOnClickListener(new DoneClickListener());
		// Called only after doneButton and countText are found, because refreshCount writes to
		// both.
		this.refreshCount();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Handles the back key like the back button and returns true so the default key
			// handling does not also run.
			case KeyEvent.KEYCODE_BACK:
				saveSelectedImages();
				this.onBackPressed();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onRestart() {
		// Recomputes the counter and done button from the database when the activity comes back to
		// the front.
		refreshCount();
		super.onRestart();
	}

}
