// Stand-in for the com.logex image selector library (not served by any registry), written from the app's
// calls: a picked image, handed back in the "select_result" extra.
package com.logex.images.selector.bean

import android.os.Parcel
import android.os.Parcelable

class Image(var path: String?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(path)

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Image> {
            override fun createFromParcel(source: Parcel) = Image(source.readString())
            override fun newArray(size: Int) = arrayOfNulls<Image>(size)
        }
    }
}
