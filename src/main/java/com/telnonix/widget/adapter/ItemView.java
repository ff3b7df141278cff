/*
 * Pairs a row's view with the code that fills it.
 */
package com.telnonix.widget.adapter;

import android.view.View;

/**
 * One row of an ItemAdapter: its view, filled by setData for each row it shows.
 */
public interface ItemView<T> {

	public View getView();

	public void setData(T data);

}
