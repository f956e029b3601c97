// Stand-in for the com.logex adapter library (not served by any registry), written from the app's calls:
// the row view holder with its setters (text, images through Glide 3.7 with placeholder, rounded corners
// and circle crop, visibility, selection, clicks).
package com.logex.adapter.recyclerview.base

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.logex.utils.RoundCorners

class BaseViewHolder(private val context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val views = SparseArray<View>()

    /** The row's root view. */
    val convertView: View
        get() = itemView

    fun <T : View> getView(viewId: Int): T {
        var view = views.get(viewId)
        if (view == null) {
            view = itemView.findViewById(viewId)
            views.put(viewId, view)
        }
        @Suppress("UNCHECKED_CAST")
        return view as T
    }

    fun setText(viewId: Int, text: CharSequence?): BaseViewHolder {
        getView<TextView>(viewId).text = text
        return this
    }

    /** Loads url into the ImageView, showing placeholderRes (if > 0) meanwhile and on failure; radiusDp > 0 rounds all corners. */
    @JvmOverloads
    fun setImageUrl(viewId: Int, url: String?, placeholderRes: Int, radiusDp: Int = 0): BaseViewHolder {
        load(viewId, url, placeholderRes, if (radiusDp > 0) RoundCorners(context, px(radiusDp), BooleanArray(4) { true }) else null)
        return this
    }

    /** Like setImageUrl, rounding only the chosen corners. */
    fun setRoundedImageUrl(viewId: Int, url: String?, placeholderRes: Int, radiusDp: Int,
                           topLeft: Boolean, topRight: Boolean, bottomLeft: Boolean, bottomRight: Boolean): BaseViewHolder {
        load(viewId, url, placeholderRes, RoundCorners(context, px(radiusDp), booleanArrayOf(topLeft, topRight, bottomLeft, bottomRight)))
        return this
    }

    /** Loads url cropped to a circle. */
    fun setAvatarUrl(viewId: Int, url: String?, placeholderRes: Int): BaseViewHolder {
        load(viewId, url, placeholderRes, RoundCorners(context, 0f, null))
        return this
    }

    fun setImageResource(viewId: Int, resId: Int): BaseViewHolder {
        getView<ImageView>(viewId).setImageResource(resId)
        return this
    }

    /** Shows the view, or removes it from the layout (GONE). */
    fun setVisible(viewId: Int, visible: Boolean): BaseViewHolder {
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setSelected(viewId: Int, selected: Boolean): BaseViewHolder {
        getView<View>(viewId).isSelected = selected
        return this
    }

    fun setOnClickListener(viewId: Int, listener: View.OnClickListener?): BaseViewHolder {
        getView<View>(viewId).setOnClickListener(listener)
        return this
    }

    private fun px(dp: Int): Float = dp * context.resources.displayMetrics.density

    private fun load(viewId: Int, url: String?, placeholderRes: Int, shape: RoundCorners?) {
        val request = Glide.with(context).load(url)
        if (placeholderRes > 0) request.placeholder(placeholderRes).error(placeholderRes)
        if (shape != null) request.transform(CenterCrop(context), shape)
        request.into(getView<ImageView>(viewId))
    }
}
