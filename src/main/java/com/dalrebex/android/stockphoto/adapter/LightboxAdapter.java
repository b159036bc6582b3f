/*
 * Shows each lightbox as a stack of up to three thumbnails with its name and total, plus one
 * action button chosen by the current stackAction. setLightboxes replaces the whole list, and
 * setStackAction switches the mode for every row and redraws them. getView sets button visibility
 * and the three image slots on every bind, so recycled rows never keep another row's state.
 */
package com.dalrebex.android.stockphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.utils.Logs;
import com.dalrebex.android.stockphoto.model.Image;
import com.dalrebex.android.stockphoto.model.Lightbox;
import com.android.stockphoto.utility.DisplayOptionsFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LightboxAdapter extends BaseAdapter {

    static class LightboxViewHolder {
        TextView folderName;
        ImageView topImage;
        ImageView middleImage;
        ImageView bottomImage;

        ImageView deleteButton;
        ImageView renameButton;
        ImageView shareButton;
    }

    /**
     * Browse shows no action button, and neither does a null mode.
     */
    public enum StackAction {
        Delete,
        Rename, Share, Browse
    }

    /**
     * May become null through setLightboxes; getCount then returns 0.
     */
    private ArrayList<Lightbox> lightboxes;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Null until set; getView treats null like Browse.
     */
    private StackAction stackAction;

    public LightboxAdapter(Context context) {
        this.context = context;

        lightboxes = new ArrayList<Lightbox>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Refuses when there are no lightboxes, returning false and keeping the old mode. Otherwise it
     * stores the mode, invalidates so every row is rebuilt, and returns true.
     */
    public boolean setStackAction(StackAction stackAction) {
        if (lightboxes == null) {
            return false;
        }
        if (lightboxes.size() == 0) {
            return false;
        }

        this.stackAction = stackAction;
        notifyDataSetInvalidated();

        return true;
    }

    @Override
    public int getCount() {
        if (lightboxes == null) {
            return 0;
        }
        return lightboxes.size();
    }

    @Override
    public Lightbox getItem(int position) {
        return lightboxes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LightboxViewHolder holder = null;
        if (convertView == null) {
            // Inflated with no parent, so the root's layout params from the layout file are not
            // applied.
            convertView = inflater.inflate(R.layout.stack_layout, null);

            holder = new LightboxViewHolder();
            holder.topImage = convertView.findViewById(R.id.top_image);
            holder.middleImage = convertView.findViewById(R.id.middle_image);
            holder.bottomImage = convertView.findViewById(R.id.bottom_image);
            holder.folderName = convertView.findViewById(R.id.tv_foldername);

            holder.deleteButton = convertView.findViewById(R.id.btn_delete);
            holder.renameButton = convertView.findViewById(R.id.btn_rename);
            holder.shareButton = convertView.findViewById(R.id.btn_share);

            convertView.setTag(holder);
        } else {
            holder = (LightboxViewHolder) convertView.getTag();
        }

        // Exactly one of the three buttons is visible per mode, the others GONE. This is set on
        // every bind so recycled rows follow the current mode.
        if (stackAction == StackAction.Delete) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.renameButton.setVisibility(View.GONE);
            holder.shareButton.setVisibility(View.GONE);
        } else if (stackAction == StackAction.Rename) {
            holder.renameButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.shareButton.setVisibility(View.GONE);
        } else if(stackAction == StackAction.Share) {
            holder.shareButton.setVisibility(View.VISIBLE);
            holder.renameButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            holder.renameButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.shareButton.setVisibility(View.GONE);
        }

        Lightbox lightbox = getItem(position);
        List<Image> images = lightbox.getImage();
        if (images != null) {
            // Only the first three images are drawn, and later ones fall to the default case. With
            // fewer than three images, the remaining image views are cleared, as a recycled view
            // may still show another lightbox's thumbnails.
            for (int i = images.size(); i < 3; i++) {
                ImageLoader.getInstance().displayImage(null, i == 0 ? holder.topImage : i == 1 ? holder.middleImage : holder.bottomImage, DisplayOptionsFactory.createOptions(true, true));
            }
            // URLs are built and logged for every image, not just the drawn ones.
            for (int i = 0; i < images.size(); i++) {
                String cid = images.get(i).getContributorid();
                String folder = images.get(i).getFolder();
                String file = images.get(i).getFilename();

                // A null contributor, folder or filename becomes an empty string in the URL, not
                // the text "null".
                String tUrl = context.getString(R.string.get_thumbnail_url, cid==null?"":cid, folder==null?"":folder, file==null?"":file);
                Logs.info("turl", tUrl);
                switch (i) {
                    case 0:
                        ImageLoader.getInstance().displayImage(tUrl, holder.topImage, DisplayOptionsFactory.createOptions(true, true));
                        break;
                    case 1:
                        ImageLoader.getInstance().displayImage(tUrl, holder.middleImage, DisplayOptionsFactory.createOptions(true, true));
                        break;
                    case 2:
                        ImageLoader.getInstance().displayImage(tUrl, holder.bottomImage, DisplayOptionsFactory.createOptions(true, true));
                        break;
                    default:
                        break;
                }// end switch
            }// end for
        } else {
            // With no image list, all three slots are cleared.
            ImageLoader.getInstance().displayImage(null, holder.topImage, DisplayOptionsFactory.createOptions(true, true));
            ImageLoader.getInstance().displayImage(null, holder.middleImage, DisplayOptionsFactory.createOptions(true, true));
            ImageLoader.getInstance().displayImage(null, holder.bottomImage, DisplayOptionsFactory.createOptions(true, true));
        }
        String name = lightbox.getName();
        String total = lightbox.getTotal();
        // The title format takes the name and the total, which is a string passed as given.
        holder.folderName.setText(context.getString(R.string.like_folder_title, name, total));

        return convertView;
    }

    public StackAction getStackAction() {
        return stackAction;
    }

    /**
     * Keeps the caller's list object, so later edits to it show up after the next notify.
     */
    public void setLightboxes(ArrayList<Lightbox> lightboxes) {
        this.lightboxes = lightboxes;
        notifyDataSetChanged();
    }

}
