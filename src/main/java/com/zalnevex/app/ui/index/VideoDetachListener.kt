package com.zalnevex.app.ui.index

import android.support.v7.widget.RecyclerView
import android.view.View
import com.lahuoshenche.app.R
import com.zalnevex.app.widget.CustomVideoPlayer

/**
 * Row views without mVideoPlayer give null and are skipped; rows with one have release() called on
 * detach.
 */
class VideoDetachListener : RecyclerView.OnChildAttachStateChangeListener {
    override fun onChildViewAttachedToWindow(view: View) {

    }

    override fun onChildViewDetachedFromWindow(view: View) {

        var videoPlayer = view?.findViewById<CustomVideoPlayer>(R.id.mVideoPlayer)
        videoPlayer?.release()
    }
}
