/*
 * Displays a fixed about-us page by inflating its layout and setting the action bar title; it
 * holds no state or logic.
 */
package com.telnonix.tshirt.myiuv;

import android.os.Bundle;

import com.telnonix.app.TelnonixActionBarActivity;
import com.telnonix.tshirt.R;

/**
 * 关于我们
 *
 */
public class AboutMyActivity  extends TelnonixActionBarActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guanyumy);
		actionBar.setTitle("关于我们");
	}

}
