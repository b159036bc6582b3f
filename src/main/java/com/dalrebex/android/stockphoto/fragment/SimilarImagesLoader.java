/*
 * Builds the similar-image strip on the UI thread: one thumbnail per image, each opening that
 * image in the pager when tapped, followed by a More button that searches for further similar
 * images. The finished row replaces whatever similarScroll held before.
 */
package com.dalrebex.android.stockphoto.fragment;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.model.Image;
import com.dalrebex.android.stockphoto.model.ImageData;
import com.android.stockphoto.utility.DisplayOptionsFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

class SimilarImagesLoader implements Runnable {
    final ImageDetailFragment fragment;
    final ImageData imageData;
    final LinearLayout layout;

    SimilarImagesLoader(final ImageDetailFragment fragment, final ImageData data, final LinearLayout layout) {
        this.fragment = fragment;
        this.imageData = data;
        this.layout = layout;
    }

    @Override
    public void run() {
        ArrayList<Image> images = imageData.getImage();
        // A response without an image list leaves the strip unchanged.
        if (images == null) return;
        // getResources and getString throw IllegalStateException once the fragment is detached, so
        // a late run stops here instead of crashing.
        try {
            // One params object, a square sized from horizontal_scrollview_height with a 20 px
            // right gap, is shared by every thumbnail and by the button.
            LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams((int) fragment.getResources().getDimension(R.dimen.horizontal_scrollview_height), (int) fragment.getResources().getDimension(R.dimen.horizontal_scrollview_height));
            imgParam.setMargins(0, 0, 20, 0);

            fragment.similarScroll.removeAllViews();
            for (int i = 0; i < images.size(); i++) {
                Image img = images.get(i);
                //load thumbnail
                String thumbweb = fragment.getString(R.string.get_thumbnail_url, img.getContributorid(), img.getFolder(), img.getFilename());

                ImageView imageView = new ImageView(fragment.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(imgParam);
                // The listener keeps i, the position in imageData's list, which becomes the pager
                // index.
                imageView.setOnClickListener(new SimilarImageClickListener(this, i));
                ImageLoader.getInstance().displayImage(thumbweb, imageView, DisplayOptionsFactory.createOptions(false, false));
                layout.addView(imageView);
            }

            Button moreButton = new Button(fragment.getContext());
            moreButton.setBackgroundResource(R.drawable.button_more_image);
            moreButton.setLayoutParams(imgParam);
            moreButton.setOnClickListener(new SearchSimilarClickListener(this));

            layout.addView(moreButton);
            fragment.similarScroll.addView(layout);

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
