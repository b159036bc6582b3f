/*
 * Splits totalItems into pages of PanelGridFragment.PER_PAGE and serves one PanelGridFragment per
 * page, given its index and the page count. The count is computed once in the constructor from the
 * item total.
 */
package com.dalrebex.android.stockphoto.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalrebex.android.stockphoto.fragment.PanelGridFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private int pageCount;
    private int totalItems;

    public TabPagerAdapter(FragmentManager fm, int totalitems) {
        super(fm);
        totalItems = totalitems;
        computePageCount();
    }


    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for that position.
        return PanelGridFragment.newInstance(position, pageCount);
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Ceiling division: PER_PAGE + 1 items give 2 pages, an exact multiple adds no partial page,
     * and zero items still give one empty page.
     */
    public void computePageCount() {
        if (totalItems == 0) {
            pageCount = 1;
            return;
        }
        pageCount = totalItems / PanelGridFragment.PER_PAGE + (totalItems % PanelGridFragment.PER_PAGE == 0 ? 0 : 1);
    }
}
