// Stand-in for XXPermissions (com.hjq.permissions, not served by any registry), written from the app's calls:
// permission names and groups.
package com.hjq.permissions

import android.Manifest

object Permission {

    const val CAMERA = Manifest.permission.CAMERA

    object Group {
        @JvmField
        val STORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
}
