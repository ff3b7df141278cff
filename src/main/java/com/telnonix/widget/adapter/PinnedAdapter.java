package com.telnonix.widget.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Rows of T grouped in sections of S. RefreshListView pins the current section's view over the
 * top of the list.
 */
public abstract class PinnedAdapter<T, S> extends ItemAdapter<T> {

	/** 分组 */
	public abstract List<S> getSections();

	/** 每个分组第一行的位置，与 getSections 同序 */
	public abstract int[] getSectionIndexs();

	/** 将分组数据填入固定在顶部的视图 */
	public abstract void dataForSection(View sectionView, S section, int position);

	/** 固定在顶部的分组视图 */
	public abstract View getSectionView(ViewGroup parent);

}
