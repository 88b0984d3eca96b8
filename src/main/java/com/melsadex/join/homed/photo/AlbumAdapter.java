package com.melsadex.join.homed.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melsadex.join.homed.mobile.yixing.R;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The album grid: each cell shows a picture with a toggle over it and a mark that is visible while
 * the picture is picked. A tap goes to selectListener first, which may refuse it by turning the
 * toggle off again; the picked list then follows what the toggle shows.
 */
public class AlbumAdapter extends BaseAdapter {

	public interface OnSelectListener {
		/**
		 * @param toggle the tapped cell's toggle, already switched
		 * @param position the picture's index in the grid
		 * @param checked whether the tap picked the picture
		 * @param count the cell's picked mark
		 */
		void onSelect(ToggleButton toggle, int position, boolean checked, TextView count);
	}

	/**
	 * May stay null; then every tap is accepted as the toggle shows it.
	 */
	public OnSelectListener selectListener;

	private final Context context;
	private final List<ImageItem> images;
	private final List<ImageItem> selectedImages;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** Pictures are decoded two at a time, off the main thread. */
	private static final ExecutorService decoder = Executors.newFixedThreadPool(2);

	public AlbumAdapter(Context context, List<ImageItem> images, List<ImageItem> selectedImages) {
		this.context = context;
		this.images = images;
		this.selectedImages = selectedImages;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static final class ViewHolder {
		ImageView imageView;
		ToggleButton toggleButton;
		TextView countView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.plugin_camera_select_imageview, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
			holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
			holder.countView = (TextView) convertView.findViewById(R.id.choosedbt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ImageItem item = images.get(position);
		// The toggle and mark are set on every bind, because a recycled cell still shows its
		// former picture's state.
		boolean selected = indexOfSelected(item) >= 0;
		holder.toggleButton.setChecked(selected);
		holder.countView.setVisibility(selected ? View.VISIBLE : View.GONE);
		loadImage(holder.imageView, item);

		// The listener is replaced on every bind, so position and item always refer to what the
		// cell shows now.
		holder.toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectListener != null) {
					selectListener.onSelect(holder.toggleButton, position, holder.toggleButton.isChecked(), holder.countView);
				}
				// Looked up after the listener ran, since it may have switched the toggle back.
				// The list then matches the toggle and never holds a path twice.
				int index = indexOfSelected(item);
				if (holder.toggleButton.isChecked()) {
					if (index < 0) {
						selectedImages.add(item);
					}
				} else if (index >= 0) {
					selectedImages.remove(index);
				}
			}
		});
		return convertView;
	}

	// Pictures are told apart by their path: the picked list comes from the database, the grid
	// from the gallery.
	private int indexOfSelected(ImageItem item) {
		for (int i = 0; i < selectedImages.size(); i++) {
			String path = selectedImages.get(i).imagePath;
			// A null path, in the list or on the item, never counts as picked.
			if (path != null && path.equals(item.imagePath)) {
				return i;
			}
		}
		return -1;
	}

	// The placeholder shows until the picture is decoded off the main thread; a recycled cell
	// ignores a picture that arrives for its former item.
	private void loadImage(final ImageView imageView, final ImageItem item) {
		// The tag is set before decoding starts, so a later bind of the same view takes over and
		// the earlier result is dropped.
		imageView.setTag(item.imagePath);
		imageView.setImageBitmap(AlbumActivity.placeholderBitmap);
		decoder.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = item.getBitmap();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A bitmap is applied only if the view still shows the item with this
						// path. A null result keeps the placeholder.
						if (bitmap != null && item.imagePath != null && item.imagePath.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
