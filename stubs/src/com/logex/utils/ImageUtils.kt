// Stand-in for the com.logex utility library (not served by any registry), written from the app's calls:
// bitmap file helpers.
package com.logex.utils

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

object ImageUtils {

    /** Writes the bitmap as a JPEG at path; false when there is no bitmap or the write fails. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap?, path: String): Boolean {
        if (bitmap == null) return false
        return try {
            val file = File(path)
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        } catch (e: Exception) {
            Logger.e("saveBitmap failed>>>" + e.message)
            false
        }
    }
}
