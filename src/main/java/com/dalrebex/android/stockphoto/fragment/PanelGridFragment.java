/*
 * newInstance keeps only the page index in the fragment's arguments. onCreateView reads that index
 * back, copies that page's slice of the shared LightboxManager list into a LikeboxAdapter, and
 * shows it in a GridView. Taps on the grid flip each item's checked state through that same
 * adapter.
 */
package com.dalrebex.android.stockphoto.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.android.stockphoto.utility.LightboxManager;
import com.dalrebex.android.stockphoto.adapter.LikeboxAdapter;
import com.dalrebex.android.stockphoto.model.Image;

import java.util.ArrayList;

/**
 * One page of the likebox panel: up to 8 of LightboxManager's images, the checked ones marked.
 * A tap checks or unchecks an image.
 */
public class PanelGridFragment extends Fragment {
    public static final int PER_PAGE = 8;

    public static PanelGridFragment newInstance(int page, int pageCount) {
        PanelGridFragment fragment = new PanelGridFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<Image> all = LightboxManager.getInstance().getImages();
        // Both ends of the slice are clamped to the list size, so a page past the end gives an
        // empty grid instead of throwing. With 19 images, page 2 starts at min(16, 19) = 16 and
        // ends at min(24, 19) = 19, so it holds 3 images.
        int from = Math.min(getArguments().getInt("page") * PER_PAGE, all.size());
        // The subList view is copied into a new ArrayList, so the adapter keeps its own list of
        // this page's images.
        final LikeboxAdapter adapter = new LikeboxAdapter(getContext(),
                new ArrayList<Image>(all.subList(from, Math.min(from + PER_PAGE, all.size()))));
        GridView grid = new GridView(getContext());
        // PER_PAGE / 2 gives 4 columns, so a full page of 8 fills two rows.
        grid.setNumColumns(PER_PAGE / 2);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes this page's slice, not the full LightboxManager list.
                adapter.setItemChecked(position, !adapter.getItem(position).isChecked());
            }
        });
        return grid;
    }
}
