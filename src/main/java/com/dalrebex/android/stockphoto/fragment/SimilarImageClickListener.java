/*
 * Opens a tapped similar image in the same details screen by collapsing the panel, making the
 * fragment's pager list the similar images, and moving to the tapped index.
 */
package com.dalrebex.android.stockphoto.fragment;

import android.view.View;

import com.android.stockphoto.utility.AnalyticsTracker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

class SimilarImageClickListener implements View.OnClickListener {
    final SimilarImagesLoader loader;
    final int index;

    SimilarImageClickListener(final SimilarImagesLoader loader, final int index) {
        this.loader = loader;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        AnalyticsTracker.getInstance(loader.fragment.getContext()).logEvent("Image Detail View", "Similar Photo", "Open Similar photo detail");
        loader.fragment.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        loader.fragment.images = loader.imageData.getImage();
        // Setting the adapter again makes the pager reread the new list size; firstPage is reset
        // so the page-0 fallback can load details again.
        loader.fragment.imagePager.setAdapter(loader.fragment.pagerAdapter);
        loader.fragment.imagePager.setCurrentItem(index);
        loader.fragment.firstPage = true;
    }
}
