/*
 * Shows a ListAdapter as the body of a TelnonixDialog and acts as its own row listener and action
 * handler, so both paths end in dismiss().
 */
package com.telnonix.app.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list to pick one row from. A tap on a row calls the listener with its position and closes the
 * dialog; 取消 closes it.
 */
public class TelnonixListDialog extends TelnonixDialog implements OnAction,
		AdapterView.OnItemClickListener {

	private ListAdapter listAdapter;
	private AdapterView.OnItemClickListener onItemClickListener;

	@Override
	public String[] actions() {
		return new String[] { "取消" };
	}

	@Override
	public View contentView(LayoutInflater inflater, ViewGroup container) {
		ListView list = new ListView(getActivity());
		// The adapter is read only when the view is built. A setListAdapter call after that does
		// not change the list already shown.
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(this);
		// Registered when the view is built, so the cancel button reaches onDidAction.
		setOnAction(this);
		return list;
	}

	/**
	 * Must be called before the view is created.
	 */
	public void setListAdapter(ListAdapter listAdapter) {
		this.listAdapter = listAdapter;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// setOnItemClickListener must have been called first: a null listener throws
		// NullPointerException here, and the dialog then stays open. The caller's listener runs
		// before the dialog closes.
		onItemClickListener.onItemClick(parent, view, position, id);
		dismiss();
	}

	@Override
	public void onDidAction(View view, int which) {
		// which is ignored because the only action is cancel.
		dismiss();
	}

}
