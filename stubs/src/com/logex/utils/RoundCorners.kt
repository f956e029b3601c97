// Stand-in for the com.logex utility library (not served by any registry), written from the app's calls:
// the Glide transformation behind the rounded and round images of ToastUtil and BaseViewHolder.
package com.logex.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

/** Rounds the chosen corners (topLeft, topRight, bottomLeft, bottomRight) by radius; null corners crop a circle. */
internal class RoundCorners(context: Context, private val radius: Float, private val corners: BooleanArray?) :
        BitmapTransformation(context) {

    override fun transform(pool: BitmapPool, source: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val w = source.width.toFloat()
        val h = source.height.toFloat()
        val result = pool.get(source.width, source.height, Bitmap.Config.ARGB_8888)
                ?: Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val canvas = Canvas(result)
        if (corners == null) {
            canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2, paint)
        } else {
            canvas.drawRoundRect(RectF(0f, 0f, w, h), radius, radius, paint)
            // The corners left sharp are painted square again.
            if (!corners[0]) canvas.drawRect(0f, 0f, radius, radius, paint)
            if (!corners[1]) canvas.drawRect(w - radius, 0f, w, radius, paint)
            if (!corners[2]) canvas.drawRect(0f, h - radius, radius, h, paint)
            if (!corners[3]) canvas.drawRect(w - radius, h - radius, w, h, paint)
        }
        return result
    }

    override fun getId(): String = "round_corners_${radius}_${corners?.joinToString()}"
}
