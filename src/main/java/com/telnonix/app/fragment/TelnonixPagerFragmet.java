/*
 * Inflates a pager layout and builds a SimplePagers on its content area using the child fragment
 * manager. It passes that to the subclass's onCreatePage and commits it once the subclass has
 * added pages.
 */
package com.telnonix.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonix.R;
import com.telnonix.widget.SimplePagers;

public abstract class TelnonixPagerFragmet extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view=inflater.inflate(R.layout.telnonix___pager, null);
			SimplePagers simplePagers=new SimplePagers(view.findViewById(R.id.pagercontent),inflater,getActivity(),getChildFragmentManager());
			onCreatePage(simplePagers);
			simplePagers.commit();
			return view;
		}
		protected abstract void onCreatePage(SimplePagers pagers);
}
