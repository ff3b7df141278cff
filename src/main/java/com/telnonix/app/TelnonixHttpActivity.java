/*
 * Activity base that gets data and bitmap loaders from Ants when it is created, and stops them
 * when it is destroyed.
 */
package com.telnonix.app;

import android.os.Bundle;
import android.view.View;

import com.telnonix.ants.Ants;
import com.telnonix.ants.IBitmap;
import com.telnonix.ants.IData;
import com.telnonix.ants.INetService;

/**
 * 网络请求类
 */
public class TelnonixHttpActivity extends TelnonixActionBarActivity implements
		View.OnClickListener, ProgressAble, INetService.Damon {
	
	protected IData iData = null;
	protected IBitmap iBitmap = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.iData = Ants.data(this);
		this.iBitmap = Ants.bitmap(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called after super.onDestroy, passing this activity so that Ants can stop the work tied
		// to it.
		Ants.stop(this);
	}
	
	public IBitmap bitmap() {
		return this.iBitmap;
	}
	
}
