/*
 * Backs the main task pager. Page count and order are exactly those of the fragment list given by
 * the caller, and getItem returns the same instances.
 */
package com.jaltalor.ding.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主页的任务页（进行中、历史）
 */
public class TaskFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public TaskFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
