/*
 * Serves palette colors from the color_palette integer array resource as swatch buttons and tracks
 * at most one selected swatch. getInstance keeps one shared adapter, so the selection persists
 * across the screens that use it. getSelectedPosition reports the chosen index, or -1 when nothing
 * is chosen. Tapping a swatch toggles it, and choosing a new one clears the old highlight.
 */
package com.dalrebex.android.stockphoto.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.dalrebex.android.stockphoto.R;

public class ColorPaletteAdapter extends BaseAdapter {
    /**
     * The shared instance is built on the application context, so it holds no screen that has
     * finished.
     */
    private static ColorPaletteAdapter sharedInstance;

    private LayoutInflater inflater;

    /**
     * Loaded once in the constructor; getCount and getItem read it directly.
     */
    private int[] colors;

    /**
     * Index of the chosen color, or -1 for none.
     */
    private int selectedPosition = -1;

    /**
     * Button that was last selected, kept so its highlight can be cleared on the next tap.
     */
    private View selectedView;

    public ColorPaletteAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Resources res = context.getResources();
        colors = res.getIntArray(R.array.color_palette);
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Integer getItem(int i) {
        return colors[i];
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ColorViewHolder holder;

        if (convertView == null) {
            // Inflated with no parent, so the layout params of the item's root are not applied.
            convertView = inflater.inflate(R.layout.color_item, null);
            holder = new ColorViewHolder();
            holder.colorButton = convertView.findViewById(R.id.ib_colorpalette);
            convertView.setTag(holder);
        } else {
            holder = (ColorViewHolder) convertView.getTag();
        }

        holder.colorButton.setBackgroundColor(getItem(position));
        // The old highlight is always cleared first. Tapping the same button again clears the
        // selection, and another button becomes the selection. Example: tap 3, giving 3; tap 3
        // again, giving -1; tap 3 then 5, so 3 is unhighlighted and 5 is chosen.
        holder.colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                if (selectedView == view) {
                    selectedView.setSelected(false);
                    selectedView = null;
                    selectedPosition = -1;
                } else {
                    selectedView = view;
                    view.setSelected(true);
                    selectedPosition = position;
                }
            }
        });
        // Set on every bind, so a recycled view never keeps an old highlight.
        holder.colorButton.setSelected(selectedPosition == position);

        return convertView;
    }

    class ColorViewHolder {
        ImageButton colorButton;
    }

    /**
     * Only the first call's context is used, reduced to its application context; later contexts
     * are ignored.
     */
    public static ColorPaletteAdapter getInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new ColorPaletteAdapter(context.getApplicationContext());
        }
        return sharedInstance;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
