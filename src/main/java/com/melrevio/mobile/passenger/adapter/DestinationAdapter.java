/*
 * Feeds a list view from two parallel lists. The count and items come from the addresses, and each
 * row shows the address and the neighbourhood at the same index, reusing a recycled row when the
 * list offers one.
 */
package com.melrevio.mobile.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrevio.mobile.passenger.R;

import java.util.ArrayList;

/**
 * One row a found destination: the address over its neighbourhood.
 */
public class DestinationAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<String> addresses;
	/**
	 * Read by index alongside addresses, so it needs at least as many entries or getView throws.
	 */
	private final ArrayList<String> neighbourhoods;

	public DestinationAdapter(Context context, ArrayList<String> addresses, ArrayList<String> neighbourhoods) {
		this.context = context;
		this.addresses = addresses;
		this.neighbourhoods = neighbourhoods;
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public String getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is assumed to come from item_destination, since both text views are
		// looked up in it.
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_destination, parent, false);
		((TextView) row.findViewById(R.id.destination_address)).setText(addresses.get(position));
		((TextView) row.findViewById(R.id.destination_neighbourhood)).setText(neighbourhoods.get(position));
		return row;
	}
}
