package com.soldevan.sdk.union.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the login ViewPager, one fragment per page in the order of the list.
 */
public class ItemAdapter_Fragment extends FragmentPagerAdapter {

	private List<Fragment> list_fragment;

	public ItemAdapter_Fragment(FragmentManager fm, List<Fragment> list_fragment) {
		super(fm);
		this.list_fragment = list_fragment;
	}

	@Override
	public Fragment getItem(int position) {
		return list_fragment.get(position);
	}

	@Override
	public int getCount() {
		return list_fragment.size();
	}
}
