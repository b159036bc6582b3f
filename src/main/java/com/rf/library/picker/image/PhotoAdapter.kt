/*
 * Displays a four-column grid of square photo thumbnails, outlines selected ones and reports taps
 * to an OnPhotoSelectedListener. setupGrid installs the grid layout and spacing. attachTo sizes
 * the cells from the screen width and then attaches the adapter. Both must run before rows are
 * created, because onCreateViewHolder uses the computed size. Picasso loads each image from its
 * item's path, resized to the cell size.
 */
package com.rf.library.picker.image

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.library.R
import app.locale.util.ScreenUtils
import com.squareup.picasso.Picasso
import java.util.Vector

class PhotoAdapter(private val context: Context, val photos: Vector<ImageItem>) :
    RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>() {

    /**
     * Both stay 0 until attachTo runs, so views created before that get zero-size layout params.
     */
    private var itemWidth = 0
    private var itemHeight = 0

    interface OnPhotoSelectedListener {
        fun onPhotoSelected(photo: ImageItem)
    }

    var listener: OnPhotoSelectedListener? = null

    fun attachTo(rv: RecyclerView) {
        val margin = ScreenUtils.dpToPx(context, 2)
        // Subtracts the three 2dp gaps between four columns and splits the rest. For example, a
        // 1080px screen with a 6px margin gives (1080 - 18) / 4 = 265px per cell after integer
        // division. The divisor must match the span count in setupGrid.
        itemWidth = (ScreenUtils.getScreenSize(context).width - (margin * 3)) / 4
        itemHeight = itemWidth
        rv.adapter = this
    }

    override fun getItemCount() = photos.size

    override fun onBindViewHolder(vh: PhotoViewHolder, position: Int) {
        val photo = photos[position]

        // Selection state lives in the item itself, so the highlight changes only when the item is
        // rebound after isSelected changes.
        if (photo.isSelected) {
            vh.highlightView.setBackgroundResource(R.drawable.frame_square_border_yellow)
        } else {
            vh.highlightView.background = null
        }

        Picasso.get().load(photo.path)
            .resize(itemWidth, itemHeight)
            .centerCrop()
            .into(vh.imageView)

        // the view id carries the adapter position for the click handler
        with(vh.itemView) {
            id = position
            setOnClickListener {
                // The photo is looked up at click time by the id set above, so it reflects the
                // position from the last bind.
                listener?.onPhotoSelected(photos[id])
            }
        }

    }

    override fun onCreateViewHolder(v: ViewGroup, viewType: Int): PhotoViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.adapter_picker_image, v, false)
        // Fixed pixel params make each cell a square of the computed size, whatever the layout's
        // own dimensions are.
        itemView.layoutParams = ViewGroup.LayoutParams(itemWidth, itemHeight)

        return PhotoViewHolder(itemView)
    }


    class PhotoViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val imageView: ImageView = v.findViewById(R.id.image_view)!!
        val highlightView: View = v.findViewById(R.id.highlight)!!
    }


    companion object PhotoGridHelper {
        fun setupGrid(rv: RecyclerView, context: Context) {
            val itemOffsetDecoration =
                GridSpacingDecoration(ScreenUtils.dpToPx(context, 2))
            val layoutManager =
                GridLayoutManager(context, 4)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            rv.layoutManager = layoutManager
            rv.addItemDecoration(itemOffsetDecoration)
        }
    }

    class GridSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)

            // Positions 0 to 3 form the first row of the four-column grid, so only they get top
            // spacing. Every cell gets right and bottom spacing, which gives even gaps between
            // rows.
            if (position < 4) {
                outRect.top = spacing;
            }
            outRect.right = spacing
            outRect.bottom = spacing
        }
    }
}
