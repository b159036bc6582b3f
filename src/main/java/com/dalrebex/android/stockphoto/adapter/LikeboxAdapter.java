/*
 * Shows liked images in a grid where each cell can be checked. The check state lives on each Image
 * through isChecked and setChecked, so it follows the data, not the recycled cell. The list given
 * to the constructor is shared with the caller. addItems, removeItem, setItemChecked and
 * clearChecked each change it and then refresh the view.
 */
package com.dalrebex.android.stockphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.model.Image;
import com.android.stockphoto.utility.DisplayOptionsFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrebex.android.stockphoto.views.CheckableLayout;

import java.util.ArrayList;

public class LikeboxAdapter extends BaseAdapter {

    static class LikeboxViewHolder {
        ImageView thumbnail;
        CheckableLayout checkableView;
        ImageView checkIcon;
    }

    /**
     * Starts empty and is replaced by the constructor's list when that list is non-null.
     */
    private ArrayList<Image> items = new ArrayList<Image>();
    private ImageLoader imageLoader;
    private Context context;

    public LikeboxAdapter(Context context, ArrayList<Image> items) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();

        if (items != null) {
            // The same list object is kept, so changes through this adapter appear in the caller's
            // list and the other way round.
            this.items = items;
        }
    }

    /**
     * A null list is ignored; otherwise items are appended to the shared list.
     */
    public void addItems(ArrayList<Image> items) {
        if (items == null) {
            return;
        }

        this.items.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Image getItem(int position) {
        return items.get(position);
    }

    public ArrayList<Image> getItems() {
        return items;
    }

    /**
     * ArrayList.remove(Object) drops the first element equal by equals. If the item is absent
     * nothing changes, but the view still refreshes.
     */
    public void removeItem(Image item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        LikeboxViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.likebox_cell_layout, viewGroup, false);
            holder = new LikeboxViewHolder();
            holder.thumbnail = convertView.findViewById(R.id.iv_likebox);
            holder.checkIcon = convertView.findViewById(R.id.check_icon);
            holder.checkableView = convertView.findViewById(R.id.checkableLayout);
            convertView.setTag(holder);
        } else {
            holder = (LikeboxViewHolder) convertView.getTag();
        }

        final Image image = getItem(i);
        // Icon and checked state are set from the model on each bind, both ways, so a reused cell
        // never shows a stale check.
        if (image.isChecked()) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.checkableView.setChecked(true);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
            holder.checkableView.setChecked(false);
        }

        String cid = image.getContributorid();
        String folder = image.getFolder();
        String file = image.getFilename();
        String id = image.getId();
        String description = image.getShortDescription();

        // Unlike the download history, the fourth URL slot takes getId here.
        String url = context.getString(R.string.get_thumbnail_url_v6, cid, folder, file, id, description);
        imageLoader.displayImage(url, holder.thumbnail, DisplayOptionsFactory.createOptions(true, true));

        return convertView;
    }

    /**
     * A negative position is ignored. A position at or past the size throws
     * IndexOutOfBoundsException from ArrayList.
     */
    public void setItemChecked(int position, boolean checked) {
        if (position < 0) return;
        Image image = items.get(position);
        image.setChecked(checked);
        notifyDataSetChanged();
    }
    /**
     * Clears every check and invalidates so all cells are rebuilt.
     */
    public void clearChecked() {
        for (Image image : items) {
            image.setChecked(false);
        }
        notifyDataSetInvalidated();
    }
}
