/*
 * Builds a tabbed pager from pages queued with add. commit turns each queued title into a
 * clickable title view and backs the ViewPager with a FragmentPagerAdapter that creates each
 * page's fragment from its class and arguments. A page-change listener and the first markTitle
 * call keep exactly one title selected.
 */
package com.telnonix.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnonix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of titles over a ViewPager (R.layout.telnonix___pager). Pages are added with add and shown
 * after commit; tapping a title shows its page, and the title of the page on show is selected.
 */
public class SimplePagers {

	private LinearLayout titles;
	private ViewPager pager;
	private LayoutInflater inflater;
	private Context context;
	private FragmentManager fragmentManager;

	/**
	 * Parallel lists: index i of each describes page i. add appends to all three at once so their
	 * sizes always match.
	 */
	private List<String> pageTitles = new ArrayList<String>();
	private List<Class<? extends Fragment>> pageClasses = new ArrayList<Class<? extends Fragment>>();
	private List<Bundle> pageArgs = new ArrayList<Bundle>();

	public SimplePagers(View pagercontent, LayoutInflater inflater,
			Context context, FragmentManager fragmentManager) {
		this.titles = (LinearLayout) pagercontent.findViewById(R.id.pager_titles);
		this.pager = (ViewPager) pagercontent.findViewById(R.id.pager);
		this.inflater = inflater;
		this.context = context;
		this.fragmentManager = fragmentManager;
	}

	/**
	 * 添加一页
	 * 
	 * @param args
	 *            the fragment's arguments, may be null
	 */
	public void add(String title, Class<? extends Fragment> fragmentClass, Bundle args) {
		pageTitles.add(title);
		pageClasses.add(fragmentClass);
		pageArgs.add(args);
	}

	/**
	 * 生成标题与页面
	 */
	public void commit() {
		// Call once, after every add: titles are made only for the pages queued so far, and a
		// second call would add them all again.
		for (int i = 0; i < pageTitles.size(); i++) {
			TextView title = (TextView) inflater.inflate(R.layout.telnonix___pager_title,
					titles, false);
			title.setText(pageTitles.get(i));
			// Copy of the loop index for the click listener, so each title opens its own page.
			final int index = i;
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index);
				}
			});
			titles.addView(title);
		}
		pager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter asks for an item only when the FragmentManager holds no
				// fragment for that position, so each page's fragment is created from its class
				// name and arguments at most once while it is kept.
				return Fragment.instantiate(context, pageClasses.get(position).getName(),
						pageArgs.get(position));
			}

			@Override
			public int getCount() {
				return pageClasses.size();
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markTitle(position);
			}
		});
		// onPageSelected does not fire for the page shown at start, so the first title is selected
		// here by hand.
		markTitle(pager.getCurrentItem());
	}

	private void markTitle(int position) {
		for (int i = 0; i < titles.getChildCount(); i++) {
			// Selected state lets a selector background on the title view show which page is on
			// screen.
			titles.getChildAt(i).setSelected(i == position);
		}
	}

}
