/*
 * Keeps the rows in a list and binds them to views through ItemView. getView makes an ItemView
 * when there is no view to reuse, keeps it as the view's tag, and fills it from the row's data.
 * Both addDatas and clear tell observers, such as WaterfallListView, that the data changed.
 */
package com.telnonix.widget.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over rows of T. itemView() makes a new row; a recycled row keeps its ItemView as the
 * view's tag and is filled again.
 */
public abstract class ItemAdapter<T> extends BaseAdapter {

	private List<T> datas = new ArrayList<T>();

	/** 创建一行 */
	public abstract ItemView<T> itemView();

	/** 追加数据并刷新 */
	public void addDatas(List<T> list) {
		datas.addAll(list);
		notifyDataSetChanged();
	}

	/** 清空数据并刷新 */
	public void clear() {
		datas.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	public T getItemData(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across clear or insertion.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView<T> itemView;
		if (convertView == null) {
			itemView = itemView();
			convertView = itemView.getView();
			convertView.setTag(itemView);
		} else {
			// A reused view must come from this adapter, whose views always carry their ItemView
			// as the tag.
			itemView = (ItemView<T>) convertView.getTag();
		}
		// Runs for new and reused rows alike, so setData has to set every field it shows.
		itemView.setData(getItem(position));
		return convertView;
	}

}
