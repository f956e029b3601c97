// Stand-in for the com.logex utility library (not served by any registry), written from the app's calls:
// toasts, dialling, layout inflating and image loading through Glide.
package com.logex.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop

object ToastUtil {

    @JvmStatic
    fun show(context: Context?, msg: String?) {
        if (context == null || msg == null) return
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showToast(context: Context?, msg: String?) = show(context, msg)

    /** Calls the number (the callers hold CALL_PHONE by then). */
    @JvmStatic
    fun callPhone(context: Context?, phone: String?) {
        if (context == null || phone.isNullOrEmpty()) return
        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone"))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    @JvmStatic
    fun inflate(context: Context?, layoutRes: Int): View =
        LayoutInflater.from(context).inflate(layoutRes, null)

    /** Loads url into the view, showing placeholder while loading and on failure; radius in dp rounds the corners. */
    @JvmStatic
    @JvmOverloads
    fun loadImage(context: Context?, imageView: ImageView?, url: String?, placeholder: Int, radius: Int = 0) {
        if (context == null || imageView == null) return
        val request = Glide.with(context).load(url).placeholder(placeholder).error(placeholder)
        if (radius > 0) {
            val px = radius * context.resources.displayMetrics.density
            request.transform(CenterCrop(context), RoundCorners(context, px, BooleanArray(4) { true }))
        }
        request.into(imageView)
    }
}
