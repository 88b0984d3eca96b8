/*
 * Presents a list of pieces, each a ListAdapter or a single View, as one list in the order they
 * were added. Each position-based method walks the pieces and subtracts each piece's size until
 * the position falls inside one. It then asks that adapter with the local position, or answers for
 * the view itself. Only adapters are observed, and their changes are forwarded as this adapter's
 * own.
 */
package cn.melsadex.android.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 合并适配器: 把若干适配器和单个视图依加入顺序接成一个列表。
 * 单个视图各占一行, 不可选中也不参与复用; 各适配器的视图类型依次编号, 变化时通知本适配器。
 * 视图类型数在设给列表时确定, 因此应在设给列表前加入全部适配器。
 */
public class MergeAdapter extends BaseAdapter {
	/** ListAdapter 或 View */
	private final List<Object> pieces = new ArrayList<Object>();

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

	/** 在末尾加入一个适配器 */
	public void addAdapter(ListAdapter adapter) {
		// Registering means later changes in that adapter notify the lists bound here.
		pieces.add(adapter);
		adapter.registerDataSetObserver(observer);
	}

	/** 在末尾加入一个视图, 占一行 */
	public void addView(View view) {
		pieces.add(view);
	}

	/** 同 addView */
	public void addHeaderView(View view) {
		addView(view);
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Object piece : pieces)
			count += pieceCount(piece);
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Example: with pieces [view, adapter of 5 items, view], position 3 skips the view,
		// leaving 2, which is the adapter's item 2.
		for (Object piece : pieces) {
			int size = pieceCount(piece);
			if (position < size)
				return piece instanceof ListAdapter ? ((ListAdapter) piece).getItem(position) : piece;
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// A view has no id of its own, so its position in the merged list is used.
		int global = position;
		for (Object piece : pieces) {
			int size = pieceCount(piece);
			if (position < size)
				return piece instanceof ListAdapter ? ((ListAdapter) piece).getItemId(position) : global;
			position -= size;
		}
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (Object piece : pieces) {
			if (piece instanceof ListAdapter)
				count += ((ListAdapter) piece).getViewTypeCount();
		}
		// At least 1 is returned even when only views were added.
		return Math.max(count, 1);
	}

	@Override
	public int getItemViewType(int position) {
		// Types are numbered adapter by adapter: after an adapter with 2 types, the next adapter's
		// type 1 becomes 3. Negative types such as IGNORE_ITEM_VIEW_TYPE pass through unchanged.
		int typeOffset = 0;
		for (Object piece : pieces) {
			int size = pieceCount(piece);
			if (piece instanceof ListAdapter) {
				ListAdapter adapter = (ListAdapter) piece;
				if (position < size) {
					int type = adapter.getItemViewType(position);
					return type < 0 ? type : typeOffset + type;
				}
				typeOffset += adapter.getViewTypeCount();
			} else if (position < size) {
				// Single views are kept out of recycling, so the list does not reuse them at other
				// positions.
				return IGNORE_ITEM_VIEW_TYPE;
			}
			position -= size;
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (Object piece : pieces) {
			int size = pieceCount(piece);
			// Single views are disabled.
			if (position < size)
				return piece instanceof ListAdapter && ((ListAdapter) piece).isEnabled(position);
			position -= size;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (Object piece : pieces) {
			int size = pieceCount(piece);
			if (position < size) {
				if (piece instanceof ListAdapter)
					return ((ListAdapter) piece).getView(position, convertView, parent);
				// The same view object is returned each time, and convertView is ignored.
				return (View) piece;
			}
			position -= size;
		}
		return null;
	}

	private static int pieceCount(Object piece) {
		return piece instanceof ListAdapter ? ((ListAdapter) piece).getCount() : 1;
	}
}
