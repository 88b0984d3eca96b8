/*
 * Adds a loading row after a wrapped ListAdapter's items while more data is expected. Drawing that
 * row starts one AsyncTask. cacheInBackground runs off the main thread; then, on the main thread,
 * its result decides whether the row stays, appendCachedData adds the data to the wrapped adapter,
 * and observers are notified.
 */
package cn.melsadex.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * 自动加载更多的适配器: 包装一个适配器, 末尾多一行加载中视图; 这一行显示出来时在后台调用
 * cacheInBackground 取下一批数据, 完成后在主线程调用 appendCachedData 把数据加进被包装的适配器。
 * cacheInBackground 返回 false 或抛出异常后不再加载, 加载中视图也不再显示, 直到 restartAppending。
 */
public abstract class EndlessAdapter extends BaseAdapter {
	private static final String TAG = "EndlessAdapter";

	private final Context context;
	private final ListAdapter wrapped;
	private final int pendingResource;
	private View pendingView;
	private boolean keepOnAppending = true;
	private AppendTask appendTask;

	/**
	 * Forwards the wrapped adapter's notifications, so lists bound here refresh when its data
	 * changes.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	/**
	 * @param wrapped         被包装的适配器
	 * @param pendingResource 加载中视图的布局
	 */
	public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
		this.context = context;
		this.wrapped = wrapped;
		this.pendingResource = pendingResource;
		wrapped.registerDataSetObserver(observer);
	}

	/**
	 * 在后台线程取下一批数据并暂存。
	 * 
	 * @return 之后是否还有数据
	 */
	protected abstract boolean cacheInBackground() throws Exception;

	/** 在主线程把 cacheInBackground 暂存的数据加进被包装的适配器 */
	protected abstract void appendCachedData();

	public ListAdapter getWrappedAdapter() {
		return wrapped;
	}

	/** 重新开始加载, 末尾再次出现加载中视图 */
	public void restartAppending() {
		keepOnAppending = true;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The loading row sits at index wrapped.getCount() while keepOnAppending is true.
		return wrapped.getCount() + (keepOnAppending ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return position < wrapped.getCount() ? wrapped.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position < wrapped.getCount() ? wrapped.getItemId(position) : -1;
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount() + 1;
	}

	/** 加载中视图用最后一个类型编号 */
	@Override
	public int getItemViewType(int position) {
		if (position < wrapped.getCount())
			return wrapped.getItemViewType(position);
		// Example: if the wrapped adapter has types 0 and 1, the loading row gets type 2, the one
		// added by getViewTypeCount.
		return wrapped.getViewTypeCount();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return position < wrapped.getCount() && wrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < wrapped.getCount())
			return wrapped.getView(position, convertView, parent);
		// A task that is still running is not started again, however often the loading row is
		// drawn.
		if (appendTask == null) {
			appendTask = new AppendTask();
			appendTask.execute();
		}
		// The loading view is inflated once and returned every time; convertView is ignored.
		if (pendingView == null)
			pendingView = LayoutInflater.from(context).inflate(pendingResource, parent, false);
		return pendingView;
	}

	/** 后台取数据, 主线程追加 */
	private final class AppendTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				return cacheInBackground();
			} catch (Exception e) {
				// A failed fetch is logged and treated like no more data, which hides the loading
				// row.
				Log.e(TAG, "Exception in cacheInBackground()", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean hasMore) {
			// Cleared first, so the next time the loading row shows, a new task can start.
			appendTask = null;
			keepOnAppending = hasMore;
			// Data is appended before notifying, so the refreshed list sees the new items and the
			// new count together.
			appendCachedData();
			notifyDataSetChanged();
		}
	}
}
