// Replacement for the CWAC MergeAdapter: one list adapter made of added adapters and single views.
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

	private final List<ListAdapter> pieces = new ArrayList<>();
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};

	/** Position inside, and first view type of, the piece that {@link #piece(int)} found last. */
	private int local, typeOffset;

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(observer);
		notifyDataSetChanged();
	}

	/** Adds a view as one row that can't be clicked. */
	public void addView(final View view) {
		pieces.add(new BaseAdapter() {
			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public Object getItem(int position) {
				return view;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public int getItemViewType(int position) {
				return IGNORE_ITEM_VIEW_TYPE;
			}

			@Override
			public boolean isEnabled(int position) {
				return false;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return view;
			}
		});
		notifyDataSetChanged();
	}

	private ListAdapter piece(int position) {
		local = position;
		typeOffset = 0;
		for (ListAdapter piece : pieces) {
			if (local < piece.getCount())
				return piece;
			local -= piece.getCount();
			typeOffset += piece.getViewTypeCount();
		}
		// A position past the end throws here, while the CWAC adapter answers null from getItem
		// and getView instead.
		throw new IndexOutOfBoundsException("position " + position);
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ListAdapter piece : pieces)
			count += piece.getCount();
		return count;
	}

	@Override
	public Object getItem(int position) {
		return piece(position).getItem(local);
	}

	@Override
	public long getItemId(int position) {
		return piece(position).getItemId(local);
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (ListAdapter piece : pieces)
			count += piece.getViewTypeCount();
		return Math.max(count, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int type = piece(position).getItemViewType(local);
		return type < 0 ? type : typeOffset + type;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return piece(position).isEnabled(local);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return piece(position).getView(local, convertView, parent);
	}
}
