/*
 * Feeds the navigation drawer from a list of Item, showing each as a single text view with its
 * title and with its icon drawn at the left.
 */
package com.melrevio.mobile.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrevio.mobile.passenger.R;
import com.melrevio.mobile.passenger.ui.Item;

import java.util.List;

/**
 * One row a drawer entry: its icon beside its title.
 */
public class DrawerLayoutAdapter extends BaseAdapter {
	private final List<Item> items;
	private final Context context;

	public DrawerLayoutAdapter(List<Item> items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The root of item_drawer must be a TextView, or this cast fails. Recycled rows are reused
		// as they are.
		TextView row = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_drawer, parent, false));
		row.setText(items.get(position).getTitle());
		// The icon is a drawable resource id placed at the left. The zeros leave the other three
		// sides empty.
		row.setCompoundDrawablesWithIntrinsicBounds(items.get(position).getIcon(), 0, 0, 0);
		return row;
	}
}
