/*
 * Adapter for a Gallery of round color swatches, one per record. Each swatch is an oval
 * ShapeDrawable filled with the record's "color" string, set behind a fixed 44dp image. getItem
 * returns the position, so callers use getRecord to get the record itself.
 */
package com.telnonix.tshirt.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.telnonix.ants.response.Record;
import com.telnonix.app.util.AppUtils;
import com.telnonix.tshirt.R;

import java.util.List;

public class ColorAdapter extends BaseAdapter {

	private List<Record> data;
	private Activity activity;

	public ColorAdapter(Activity activity, List<Record> data) {
		this.data = data;
		this.activity = activity;
	}

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position as an Integer, not the record.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A new ImageView is built only when there is no view to reuse. Reused views keep their
		// size and image, and only the background is replaced below.
		if (view == null) {
			ImageView imageView = new ImageView(activity);
			imageView.setLayoutParams(new Gallery.LayoutParams(AppUtils.dip2px(activity, 44),
					AppUtils.dip2px(activity, 44)));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(R.drawable.bg_color);
			view = imageView;
		}

		// 获取颜色
		String color = data.get(position).getString("color");

		Shape shape = new OvalShape();
		ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
		// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
		// IllegalArgumentException for text it cannot parse.
		shapeDrawable.getPaint().setColor(Color.parseColor(color));
		
		view.setBackgroundDrawable(shapeDrawable);
		return view;
	}

	public Record getRecord(int position) {
		return data.get(position);
	}
}
