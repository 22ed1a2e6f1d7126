/*
 * Feeds a grid from a list of maps. Each item's view is inflated from grid_item once and reused
 * after that. It is filled from the map's "image" value, used as a drawable resource id, and its
 * "text" value, used as the label.
 */
package com.example.testopencv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Result grid adapter: one item per map, showing its "image" drawable and its "text".
 */
public class MyAdapter extends BaseAdapter {

	/**
	 * The adapter keeps this list as given, so changes to it show in the grid once the grid
	 * redraws.
	 */
	ArrayList<HashMap<String, Object>> list;
	Context context;

	public MyAdapter(ArrayList<HashMap<String, Object>> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is refilled instead of inflated again. Passing attachToRoot false leaves
		// it to the grid to add the view.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
		}
		// Each map needs an Integer under "image" and a String under "text". A missing "image"
		// throws when null is unboxed for setImageResource.
		HashMap<String, Object> item = list.get(position);
		((ImageView) convertView.findViewById(R.id.item_image)).setImageResource((Integer) item.get("image"));
		((TextView) convertView.findViewById(R.id.item_text)).setText((String) item.get("text"));
		return convertView;
	}
}
