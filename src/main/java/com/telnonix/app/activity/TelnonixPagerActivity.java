/*
 * Base screen that hosts a pager. Subclasses add pages to simplePagers in onCreatePage, and
 * onCreate commits simplePagers as soon as that call returns.
 */
package com.telnonix.app.activity;

import android.os.Bundle;

import com.telnonix.R;
import com.telnonix.app.TelnonixActionBarActivity;
import com.telnonix.widget.SimplePagers;

public abstract class TelnonixPagerActivity extends TelnonixActionBarActivity {

	protected SimplePagers simplePagers = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telnonix___pager);
		simplePagers = new SimplePagers(findViewById(R.id.pagercontent),
				getLayoutInflater(), this, getSupportFragmentManager());
		onCreatePage(simplePagers);
		simplePagers.commit();

	}

	protected abstract void onCreatePage(SimplePagers pagers);

}
