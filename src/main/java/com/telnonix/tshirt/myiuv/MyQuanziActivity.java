/*
 * Lists only the user's own shares by pointing the inherited share list at another action, and
 * changes the bar to show back and no right button.
 */
package com.telnonix.tshirt.myiuv;

import android.os.Bundle;
import android.view.View;

import com.telnonix.tshirt.QuanziActivity;

/**
 * 分享记录：我发的分享，行与圈子相同
 */
public class MyQuanziActivity extends QuanziActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.setTitle("分享记录");
		actionBar.getLeft().setVisibility(View.VISIBLE);
		actionBar.getRight().setVisibility(View.GONE);
	}

	@Override
	public void config() {
		// Sets the request path that QuanziActivity loads its rows from.
		this.listAction = "/qz/share/my";
	}
}
