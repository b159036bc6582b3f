/*
 * Feeds a RecyclerView with square image cells backed by an ArrayList of Image, loading each
 * thumbnail through the shared ImageLoader from a URL built out of the image's fields. In Normal
 * mode a tap stores the list in GlobalData and swaps the container for an ImageDetailFragment at
 * that position. In Add mode a tap toggles the image in or out of the LightboxManager singleton
 * and sends local broadcasts. setItemWidth must run before binding, setMode refreshes the liked
 * list that Add-mode binding matches against, and addImages appends pages and notifies only the
 * inserted range.
 */
package com.dalrebex.android.stockphoto.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.fragment.ImageDetailFragment;
import com.dalrebex.android.stockphoto.fragment.SearchResultFragment;
import com.dalrebex.android.stockphoto.listeners.ObjectCallback;
import com.dalrebex.android.stockphoto.utils.Logs;
import com.dalrebex.android.stockphoto.model.GlobalData;
import com.dalrebex.android.stockphoto.model.Image;
import com.android.stockphoto.utility.DisplayOptionsFactory;
import com.android.stockphoto.utility.LightboxManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    /**
     * Starts empty so a null constructor argument still leaves a usable list; otherwise the
     * caller's list object is used directly, so the adapter and caller share it.
     */
    private ArrayList<Image> images = new ArrayList<Image>();
    /**
     * Set only by setMode; Add-mode binding marks an image selected when its id matches one here,
     * and skips that check while this is null.
     */
    private ArrayList<Image> likedImages;
    private Context context;
    private int containerId;
    private ImageLoader imageLoader;
    /**
     * Side of each square cell in pixels; stays 0 until setItemWidth is called.
     */
    private int itemWidth;
    private Mode mode;
    private RecyclerView.LayoutParams layoutParams;


    /**
     * Splits the given width evenly across the column_count resource with integer division, so a
     * width of 1080 over 3 columns gives 360; cells already bound keep their old size until they
     * are bound again.
     */
    public void setItemWidth(int width) {
        itemWidth = width / context.getResources().getInteger(R.integer.column_count);
    }

    public void clearImages() {
        if (images != null) {
            images.clear();
            notifyDataSetChanged();
        }
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    /**
     * Add shows the add button and lets taps toggle lightbox membership; Normal hides it and opens
     * the detail view.
     */
    public enum Mode {Add, Normal}

    public void addImages(ArrayList<Image> result) {
        if (result != null) {
            // The old size is the first new index: 20 existing images plus 10 new ones notifies
            // positions 20 to 29.
            int positionStart = images.size();
            images.addAll(result);
            notifyItemRangeInserted(positionStart, result.size());
        }
        Logs.info("vtype", "dataset: " + images.size());
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        Button addButton;
        FrameLayout cardView;

        ImageViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.cell_image);
            addButton = view.findViewById(R.id.btn_lb_add);
            cardView = view.findViewById(R.id.card_view);

        }

    }

    public ImageAdapter(Context context, int containerId, ArrayList<Image> images) {
        super();
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        mode = Mode.Normal;
        this.containerId = containerId;
        if (images != null) {
            this.images = images;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 inflates empty_view and type 1 cell_layout in onCreateViewHolder; the choice
        // depends on the whole list being empty, not on the position.
        if (images.size() == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        ImageViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.empty_view, parent, false);
                viewHolder = new ImageViewHolder(itemView);
                break;
            case 1:
                // create a new view
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_layout, parent, false);
                viewHolder = new ImageViewHolder(itemView);
                break;

            // Any other type leaves the holder null.
            default:
                break;
        }
        return viewHolder;
    }

    public void setMode(Mode m) {
        mode = m;
        // Re-reads the lightbox list and clears every selection flag, so the full rebind
        // recomputes selection from likedImages ids when in Add mode.
        likedImages = LightboxManager.getInstance().getImages();
        for (Image image : images) {
            image.setSelected(false);
        }
        notifyDataSetChanged();
    }

    private void unlike(Image image) {
        image.setSelected(false);
        // The flag and total change first, then the lightbox entry with the same id (matched by
        // id, not by object) is removed locally before removeImageFromLightbox is called.
        LightboxManager.getInstance().decrementTotal();
        List<Image> savedImageList = LightboxManager.getInstance().getImages();

        for (Image img : savedImageList) {
            if (img.getId().contentEquals(image.getId())) {
                LightboxManager.getInstance().getImages().remove(img);
                // Stopping right after the removal keeps the for-each from stepping over the list
                // it just changed, and drops only the first id match.
                break;
            }
        }

        // Action 1 goes out at once after the local change; action 3 follows only when the
        // lightbox call reports success through the listener.
        Intent broadcastEvent = new Intent("likebox-event-notification");
        broadcastEvent.putExtra("action", 1);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastEvent);

        // The listener is a single slot on the singleton, so each like or unlike replaces the
        // previous one; it is set before the call so that call's result reaches it. On failure
        // nothing here restores the removed entry.
        LightboxManager.getInstance().setListener(new ObjectCallback() {
            @Override
            public void onResult(Object object) {
                Intent broadcastEvent = new Intent("likebox-event-notification");
                broadcastEvent.putExtra("action", 3);
                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastEvent);
            }

            @Override
            public void onError(Object object) {

            }
        });

        LightboxManager.getInstance().removeImageFromLightbox(image);
    }


    private void like(Image image) {
        image.setSelected(true);
        LightboxManager.getInstance().incrementTotal();
        // Newest likes go to the head of the lightbox list.
        LightboxManager.getInstance().getImages().add(0, image);

        Intent broadcastEvent = new Intent("likebox-event-notification");
        broadcastEvent.putExtra("action", 1);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastEvent);

        LightboxManager.getInstance().setListener(new ObjectCallback() {
            @Override
            public void onResult(Object object) {
                Intent broadcastEvent = new Intent("likebox-event-notification");
                broadcastEvent.putExtra("action", 3);
                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastEvent);
            }

            @Override
            public void onError(Object object) {
                // On failure the object handed back is removed from the lightbox list, undoing the
                // insert above when it equals that image.
                LightboxManager.getInstance().getImages().remove(object);
            }
        });
        LightboxManager.getInstance().addImageToLightbox(image);
    }

    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the adapter position set during Add-mode binding.
            int position = (int) v.getTag();
            Image image = images.get(position);
            if (image.isSelected()) {
                unlike(image);
            } else {
                like(image);
            }
            // Rebinding just this cell redraws its add button state.
            notifyItemChanged(position);

        }
    };

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {

        Image image = images.get(position);

        String contributorid = image.getContributorid();
        String folder = image.getFolder();
        String filename = image.getFilename();
        String id = image.getId();

        String description = image.getShortDescription();
        // Five image fields fill the get_thumbnail_url_v6 format string in this order, so the
        // resource's placeholders must follow the same order.
        String url = context.getString(R.string.get_thumbnail_url_v6,
                contributorid, folder, filename, id, description);
        // A fresh square of itemWidth on every bind, applied to the card frame rather than the
        // item root.
        layoutParams = new RecyclerView.LayoutParams(itemWidth, itemWidth);
        holder.cardView.setLayoutParams(layoutParams);
        imageLoader.displayImage(url, holder.image, DisplayOptionsFactory.createOptions(true, true));

        if (mode == Mode.Add) {

            holder.addButton.setVisibility(View.VISIBLE);
            // Reset first because holders are recycled; it turns selected only if the id appears
            // in likedImages.
            holder.addButton.setSelected(false);
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(imageClickListener);

            if (likedImages != null) {

                for (Image liked : likedImages) {
                    // Matches by id string; the loop keeps going after a match, so duplicates just
                    // set the same flags again.
                    if (liked.getId().contentEquals(image.getId())) {
                        Logs.info("lbImage", "matched");
                        image.setSelected(true);
                        holder.addButton.setSelected(true);
                    }
                }
            }

        } else {
            holder.addButton.setVisibility(View.GONE);

            // A new listener per bind captures this position, which ImageDetailFragment gets as
            // the start index into the list stored in GlobalData.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Taps are ignored while the search screen reports a load in progress.
                    if (SearchResultFragment.loading) {
                        return;
                    }

                    GlobalData glob = GlobalData.getGlobalInstance();
                    glob.setResultImageList(images);

                    // The context must be an AppCompatActivity or this cast throws
                    // ClassCastException.
                    FragmentTransaction fragmentTransaction = ((androidx.appcompat.app.AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(containerId,
                            ImageDetailFragment.newInstance(position, containerId, null),
                            "details");
                    // The back-stack entry lets Back return to this grid.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }
}
