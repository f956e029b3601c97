// Stand-in for the com.logex image selector library (not served by any registry), written from the app's
// calls: a picked video (duration in ms), handed back in the "select_result" extra.
package com.logex.images.selector.bean

import android.os.Parcel
import android.os.Parcelable

class Video(var path: String?, var duration: Long) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeLong(duration)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Video> {
            override fun createFromParcel(source: Parcel) = Video(source.readString(), source.readLong())
            override fun newArray(size: Int) = arrayOfNulls<Video>(size)
        }
    }
}
