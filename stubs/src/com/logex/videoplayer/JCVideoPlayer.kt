// Stand-in for the com.logex video player library (not served by any registry), written from the app's calls:
// a view with a thumbnail and a start button that plays a URL through android.media.MediaPlayer on a
// TextureView; one player plays at a time.
package com.logex.videoplayer

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.Gravity
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.logex.utils.Logger

/**
 * Plays url through MediaPlayer on the TextureView. startVideo first releases whichever player is
 * current and then makes this one current, so the static goOnPlayOnPause and goOnPlayOnResume only
 * ever touch the one player that is playing. The screen argument of setUp is ignored in this stub.
 * pausedByPage marks a pause made by the page, so that resuming leaves a pause made by the user
 * alone.
 */
open class JCVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), TextureView.SurfaceTextureListener {

    val textureView = TextureView(context)
    val thumbImageView = ImageView(context)
    val startButton = ImageView(context)
    val titleTextView = TextView(context)

    var url: String? = null
        private set

    private var mediaPlayer: MediaPlayer? = null
    private var surface: Surface? = null
    private var pausedByPage = false

    init {
        textureView.surfaceTextureListener = this
        addView(textureView, LayoutParams(-1, -1, Gravity.CENTER))
        thumbImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(thumbImageView, LayoutParams(-1, -1))
        addView(titleTextView, LayoutParams(-1, -2, Gravity.TOP))
        startButton.setImageResource(android.R.drawable.ic_media_play)
        addView(startButton, LayoutParams(-2, -2, Gravity.CENTER))
        startButton.setOnClickListener { if (mediaPlayer == null) startVideo() else togglePause() }
        textureView.setOnClickListener { togglePause() }
    }

    /** objects[0], when given, is the title. */
    open fun setUp(url: String?, screen: Int, vararg objects: Any?): Boolean {
        // When the same url is already loaded, this returns false and playback goes on untouched.
        if (this.url == url && mediaPlayer != null) return false
        if (current === this) releaseAllVideos()
        this.url = url
        titleTextView.text = objects.firstOrNull()?.toString() ?: ""
        showIdle()
        return true
    }

    /** Stops and frees this player. */
    open fun release() {
        if (current === this) current = null
        mediaPlayer?.release()
        mediaPlayer = null
        pausedByPage = false
        showIdle()
    }

    private fun startVideo() {
        if (url.isNullOrEmpty()) return
        releaseAllVideos()
        current = this
        val player = MediaPlayer()
        mediaPlayer = player
        try {
            player.setDataSource(url)
            surface?.let { player.setSurface(it) }
            player.setOnPreparedListener { it.start() }
            player.setOnCompletionListener { release() }
            player.setOnErrorListener { _, what, _ ->
                Logger.e("JCVideoPlayer error>>>$what")
                release()
                true
            }
            player.prepareAsync()
            thumbImageView.visibility = GONE
            startButton.setImageResource(android.R.drawable.ic_media_pause)
        } catch (e: Exception) {
            Logger.e("JCVideoPlayer cannot play $url>>>" + e.message)
            release()
        }
    }

    private fun togglePause() {
        val player = mediaPlayer ?: return
        try {
            if (player.isPlaying) {
                player.pause()
                startButton.setImageResource(android.R.drawable.ic_media_play)
            } else {
                player.start()
                startButton.setImageResource(android.R.drawable.ic_media_pause)
            }
        } catch (e: IllegalStateException) {
            Logger.e("JCVideoPlayer not ready>>>" + e.message)
        }
    }

    private fun showIdle() {
        thumbImageView.visibility = VISIBLE
        startButton.setImageResource(android.R.drawable.ic_media_play)
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        surface = Surface(texture).also { mediaPlayer?.setSurface(it) }
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        mediaPlayer?.setSurface(null)
        surface?.release()
        surface = null
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}

    companion object {

        /** The player that plays now, if any. */
        @JvmStatic
        var current: JCVideoPlayer? = null
            private set

        @JvmStatic
        fun releaseAllVideos() {
            current?.release()
            current = null
        }

        /** Pauses the current player while its page is hidden. */
        @JvmStatic
        fun goOnPlayOnPause() {
            val player = current ?: return
            if (player.mediaPlayer?.isPlaying == true) {
                player.togglePause()
                player.pausedByPage = true
            }
        }

        /** Resumes the current player if goOnPlayOnPause paused it. */
        @JvmStatic
        fun goOnPlayOnResume() {
            val player = current ?: return
            if (player.pausedByPage) {
                player.pausedByPage = false
                player.togglePause()
            }
        }
    }
}
