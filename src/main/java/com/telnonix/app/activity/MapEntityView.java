/*
 * Row view for a list adapter that wraps an inflated layout and fills it from a Record.
 * Construction binds the layout's views through Gums with this object as listener. Each setData
 * stores the record and injects its values through Gums using damon.
 */
package com.telnonix.app.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.telnonix.ants.INetService;
import com.telnonix.ants.response.Record;
import com.telnonix.app.gum.Gums;
import com.telnonix.app.gum.OnBindViewListener;
import com.telnonix.app.gum.OnInjectedValueListener;
import com.telnonix.widget.adapter.ItemView;

public abstract class MapEntityView implements
		ItemView<Record>, OnBindViewListener, OnInjectedValueListener,
		View.OnClickListener {

	protected View rootView;

	protected Record data;

	protected INetService.Damon damon;

	public MapEntityView(View view, INetService.Damon damon) {
		this.rootView = view;
		this.damon = damon;
		init();
	}

	public MapEntityView(Context context, int layoutResId, INetService.Damon damon) {
		this(LayoutInflater.from(context).inflate(layoutResId, null), damon);
	}

	/**
	 * Runs from the constructor, so a subclass override executes before the subclass's own field
	 * initializers have run.
	 */
	protected void init() {
		Gums.bindViews(this, rootView, this);
	}

	@Override
	public View getView() {
		return this.rootView;
	}

	@Override
	public void setData(Record e) {
		this.data = e;
		Gums.dumpData(damon, this, e, this);
	}

	public Record getData() {
		return data;
	}

	@Override
	public void onBinded(View bindView) {
		// Each bound Button sends its clicks to this object's onClick, which subclasses must
		// implement.
		if (bindView instanceof Button) {
			Button b = (Button) bindView;
			b.setOnClickListener(this);
		}
	}

	@Override
	public void onInjected(View view, String value) {
	}

	@Override
	public boolean preInject(View view, String value) {
		return true;
	}

}
