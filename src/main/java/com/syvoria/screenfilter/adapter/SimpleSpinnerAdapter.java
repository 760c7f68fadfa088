/*
 * Adapts an array of string resource ids to a list or spinner. getCount and getItem read the
 * array, and both row methods go through getRow, differing only in the platform layout they
 * inflate. A recycled row is reused and only its text is replaced.
 */
package com.syvoria.screenfilter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Spinner adapter showing one string resource a row.
 */
public class SimpleSpinnerAdapter extends BaseAdapter {

	private final Context mContext;
	private final int[] mStringIds;

	public SimpleSpinnerAdapter(final Context ctx, final int[] stringIds) {
		mContext = ctx;
		mStringIds = stringIds;
	}

	@Override
	public int getCount() {
		return mStringIds.length;
	}

	@Override
	public Object getItem(final int position) {
		// getItem resolves the text here, while getRow hands the id to setText, which resolves it
		// itself.
		return mContext.getString(mStringIds[position]);
	}

	@Override
	public long getItemId(final int position) {
		// The position doubles as the id, so ids follow the array's order.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		return getRow(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
		return getRow(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	/**
	 * The cast needs the inflated layout's root, or the recycled view, to be a TextView.
	 */
	private View getRow(final int position, final View convertView, final ViewGroup parent, final int layout) {
		final TextView row = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(layout, parent, false));
		row.setText(mStringIds[position]);
		return row;
	}
}
