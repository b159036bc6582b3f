/*
 * Backs a five-page pager whose pages are RootFragment instances numbered 0 to 4, keeps its list
 * in step with the fragments the FragmentManager actually attaches, and remembers which page is
 * currently primary so getCurrentFragment can return it.
 */
package com.dalrebex.android.stockphoto.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalrebex.android.stockphoto.fragment.RootFragment;

import java.util.ArrayList;

public class TabPagerAdapter2 extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;

    private Fragment mCurrentFragment;
	
	public TabPagerAdapter2(FragmentManager fragmentManager) {
		super(fragmentManager);
		fragments = new ArrayList<Fragment>();
		fragments.clear();
		
		// The index passed to newInstance matches the page position, so getItem(n) returns the
		// RootFragment built with n until instantiateItem puts a restored one in its place.
		fragments.add(RootFragment.newInstance(0));
		fragments.add(RootFragment.newInstance(1));
		fragments.add(RootFragment.newInstance(2));
		fragments.add(RootFragment.newInstance(3));
		fragments.add(RootFragment.newInstance(4));
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A recreated adapter gets back the fragment already attached under this page's tag, so
		// the list keeps that one rather than the never-attached instance made in the constructor.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		fragments.set(position, fragment);
		return fragment;
	}

	@Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        // Only the reference is recorded here; the superclass call still handles the page switch
        // itself.
        if (mCurrentFragment != object)
        {
            mCurrentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    /**
	     * Get the current fragment
	     */
	    public Fragment getCurrentFragment()
	    {
	        // Null until the pager first calls setPrimaryItem.
	        return mCurrentFragment;
	    }
}
