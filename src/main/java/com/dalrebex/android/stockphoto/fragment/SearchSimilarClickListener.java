/*
 * Handles the More button at the end of the similar-image strip: it logs the tap and opens
 * SearchResultFragment for the current image's id. The results are added over the details in the
 * shared container and put on the back stack, so Back returns to them.
 */
package com.dalrebex.android.stockphoto.fragment;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.stockphoto.utility.AnalyticsTracker;

class SearchSimilarClickListener implements View.OnClickListener {
    final SimilarImagesLoader loader;

    SearchSimilarClickListener(final SimilarImagesLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onClick(View view) {
        AnalyticsTracker.getInstance(loader.fragment.getContext()).logEvent("Image Detail View", "Similar Photo", "Search more similar photo");
        FragmentManager fm = loader.fragment.getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Uses the fragment's image at click time, not the one the strip was built for.
        transaction.add(loader.fragment.containerId, SearchResultFragment.newInstance(loader.fragment.image.getId(), "all", 123, loader.fragment.containerId));
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
