/*
 * Lists downloaded images as cells with a thumbnail, the image id and the last download date.
 * Pages of items are appended through addItems, which refreshes the list. getView reuses cells
 * through a view holder kept in the view's tag, and loads thumbnails with the shared Universal
 * Image Loader instance.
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
import com.dalrebex.android.stockphoto.model.Image;
import com.android.stockphoto.utility.DisplayOptionsFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;

public class DownloadHistoryAdapter extends BaseAdapter {

    static class DownloadViewHolder {
        ImageView thumbnail;
        TextView imageIdText;
        TextView lastDownloadText;
    }

    /**
     * Never replaced, only appended to. getItems returns this same list, so a caller that edits it
     * must call notifyDataSetChanged itself.
     */
    private ArrayList<Image> items = new ArrayList<>();
    private ImageLoader imageLoader;
    private Context context;

    public DownloadHistoryAdapter(Context context) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * A null list is ignored. Items are appended, not replaced, so passing the same page twice
     * shows it twice.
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

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        DownloadViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.download_history_cell_layout, viewGroup, false);
            holder = new DownloadViewHolder();
            holder.thumbnail = convertView
                    .findViewById(R.id.iv_likebox);
            holder.imageIdText = convertView
                    .findViewById(R.id.tv_history_imageid);
            holder.lastDownloadText = convertView
                    .findViewById(R.id.tv_history_lastdownload);
            convertView.setTag(holder);
        }

        // Read back from the tag on both paths, including a freshly inflated cell.
        holder = (DownloadViewHolder) convertView.getTag();

        final Image image = getItem(i);
        if (image != null) {
            String cid = image.getContributorid();
            String folder = image.getFolder();
            String file = image.getFilename();
            String description = image.getShortDescription();
            String iid = image.getImage_id();

            // Stays empty when the date cannot be parsed; the exception is only printed.
            String date = "";
            try {
                date = image.getFormattedDate();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The format slots take contributor id, folder, filename, image id and short
            // description in that order.
            String url = context.getString(R.string.get_thumbnail_url_v6, cid,
                    folder, file, iid, description);
            imageLoader.displayImage(url, holder.thumbnail,
                    DisplayOptionsFactory.createOptions(true, true));
            holder.imageIdText.setText(context.getString(R.string.image_id, iid));
            holder.lastDownloadText.setText(context.getString(R.string.last_download, date));
        }

        return convertView;
    }
}
