/*
 * Shows two registration tabs, one by phone and one by email, as fragments in a ViewPager, with a
 * TabPageIndicator as the tab strip. titles and mClass are parallel arrays: position i shows
 * titles[i] and is built from mClass[i].
 */
package com.dalmevo.bjbus.business.entrance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.widget.BaseThemeActivity;
import com.viewpagerindicator.TabPageIndicator;

public class RegisterActivity extends BaseThemeActivity {

	private static final String[] titles = new String[] { "手机号注册", "邮箱注册" };
	/**
	 * Must keep the same length and order as titles, because getCount reads titles while getItem
	 * indexes this array.
	 */
	private final Class[] mClass = new Class[] { PhoneRegisterFragment.class,
			EmailRegisterFragment.class };
	private RegisterPagerAdapter mPagerAdapter;
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setTitle(getResources().getString(R.string.register));
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = new RegisterPagerAdapter(getSupportFragmentManager());

		mViewPager.setAdapter(mPagerAdapter);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		// Attached after setAdapter, because the indicator builds its tabs from the pager's
		// adapter and getPageTitle.
		indicator.setViewPager(mViewPager);

	}

	@Override
	public int setThemeType() {
		return 1;
	}

	@Override 
	public String setTitle() {
		return getResources().getString(R.string.register);
	}

	private class RegisterPagerAdapter extends FragmentPagerAdapter {

		public RegisterPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// FragmentPagerAdapter calls this only when it holds no fragment for the position yet;
			// the fragment is created from its class name with no arguments.
			return Fragment.instantiate(RegisterActivity.this.context,
					mClass[index].getName());
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		/**
		 * 标题
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

	}
}
