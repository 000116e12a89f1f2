/*
 * Base class for the list adapters. It keeps the context, a reference to the caller's list and a
 * LayoutInflater created once from that context; count, item and id come from list positions, and
 * subclasses supply getView.
 */
package net.wr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 各列表适配器共用：持有数据与 LayoutInflater
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> list;

	public ListBaseAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow row order and change when the list changes.
		return position;
	}
}
