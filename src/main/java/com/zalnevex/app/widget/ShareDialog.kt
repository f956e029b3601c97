/*
 * Builds a bottom share sheet that previews a title, description and optional image. On confirm it
 * sends the title, description and url as plain text through the system chooser. The setters only
 * store values, so they can run in any order after builder. show copies the values into the views
 * at that moment, and share reads them when confirm is pressed. builder must come before
 * setCancelable and show, which use the dialog it creates.
 */
package com.zalnevex.app.widget

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lahuoshenche.app.R

/**
 * A share sheet for a link card (image, title, description). Sharing hands the title,
 * description and url to Android's share chooser; cancel just closes.
 */
class ShareDialog(context: Context?) {

    private val context: Context = context!!
    private lateinit var dialog: Dialog
    private var url: String? = null
    private var title: String? = null
    private var description: String? = null
    private var image: Bitmap? = null
    /**
     * Defaults to true, so an image set with setImage shows unless the cover is turned off.
     */
    private var coverEnabled = true

    fun builder(): ShareDialog {
        dialog = createDialog(context, R.layout.dialog_share, Gravity.BOTTOM)
        dialog.findViewById<View>(R.id.btn_dialog_negative).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.btn_dialog_positive).setOnClickListener {
            dialog.dismiss()
            share()
        }
        return this
    }

    fun setUrl(url: String?): ShareDialog {
        this.url = url
        return this
    }

    fun setTitle(title: String?): ShareDialog {
        this.title = title
        return this
    }

    fun setDescription(description: String?): ShareDialog {
        this.description = description
        return this
    }

    fun setImage(image: Bitmap?): ShareDialog {
        this.image = image
        return this
    }

    /**
     * false leaves the card without an image.
     */
    fun setCoverEnabled(enabled: Boolean): ShareDialog {
        coverEnabled = enabled
        return this
    }

    fun setCancelable(cancelable: Boolean): ShareDialog {
        dialog.setCancelable(cancelable)
        return this
    }

    fun show() {
        // A null title or description shows as empty text.
        dialog.findViewById<TextView>(R.id.tv_dialog_title).text = title
        dialog.findViewById<TextView>(R.id.tv_dialog_message).text = description
        val imageView = dialog.findViewById<ImageView>(R.id.iv_share_image)
        // Needs both the flag and a non-null image; otherwise the image view keeps the visibility
        // the layout gave it, since it is only ever made visible here.
        if (coverEnabled && image != null) {
            imageView.setImageBitmap(image)
            imageView.visibility = View.VISIBLE
        }
        dialog.show()
    }

    private fun share() {
        // Null parts are dropped and the rest joined by newlines; title "A", no description and
        // url "u" give "A\nu", and all three null give an empty text.
        val text = listOfNotNull(title, description, url).joinToString("\n")
        val intent = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_dialog_chooser)))
    }
}
