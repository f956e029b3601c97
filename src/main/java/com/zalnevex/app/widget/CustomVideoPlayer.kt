package com.zalnevex.app.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.logex.videoplayer.JCVideoPlayer

/**
 * The app's video player. Besides the list screens (title over the cropped thumbnail) it has a
 * full-page screen [SCREEN_PAGE] for the swipe feed: the whole thumbnail on black, no title.
 */
class CustomVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        JCVideoPlayer(context, attrs) {

    init {
        setBackgroundColor(Color.BLACK)
    }

    override fun setUp(url: String?, screen: Int, vararg objects: Any?): Boolean {
        val page = screen == SCREEN_PAGE
        thumbImageView.scaleType = if (page) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
        titleTextView.visibility = if (page) View.GONE else View.VISIBLE
        return super.setUp(url, screen, *objects)
    }

    companion object {
        const val SCREEN_PAGE = 4
    }
}
