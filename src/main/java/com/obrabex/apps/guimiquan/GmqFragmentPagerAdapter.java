/*
 * Pager adapter that serves fragments from a list handed in by the caller.
 */
package com.obrabex.apps.guimiquan;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments.
 */
public class GmqFragmentPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Kept by reference, not copied. Positions map one-to-one onto list indexes, so the list must
	 * stay in page order.
	 */
	private List<Fragment> fragments;

	public GmqFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// position must be within the list; FragmentPagerAdapter only asks for positions below
		// getCount.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives an empty pager instead of failing.
		return fragments == null ? 0 : fragments.size();
	}
}
