/*
 * Holds one news post and makes it Parcelable so Android can pass it between components.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order. Each
 * nullable Int is written with a 1/0 presence flag, while the four counters are written as plain
 * ints. CREATOR rebuilds instances through that constructor.
 */
package com.zalnevex.app.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The four counters are var and non-null, so they can change after creation and always need
 * exactly one int slot in the parcel.
 */
data class NewsListEntity(
        val id: String?,
        val createDate: String?,
        val updateDate: String?,
        val postTitle: String?,
        val postContent: String?,
        val postImg: String?,
        val postType: Int?,
        val author: String?,
        val remarks: String?,
        val remarks2: String?,
        val webViewUrl: String?,
        val videoUrl: String?,
        val carBrandid: String?,
       val carBrandName: String?,
        val isHot: String?,
        var postzanNub: Int,
        var browsingNub: Int,
        var forwardNub: Int,
        var replyNub: Int,
        val iszonghe: Int?,
        val isThreefigures: String?
) : MultiPageEntity(), Parcelable {
    // Nullable ints are stored as a presence flag followed by the value
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString()) {
    }

    /**
     * Reordering or adding a write here without matching the constructor shifts every later read.
     * For example, a null postType writes only 0, so the constructor skips the value read and its
     * next readString takes author.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(createDate)
        parcel.writeString(updateDate)
        parcel.writeString(postTitle)
        parcel.writeString(postContent)
        parcel.writeString(postImg)
        postType?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {
            parcel.writeInt(0)
        }
        parcel.writeString(author)
        parcel.writeString(remarks)
        parcel.writeString(remarks2)
        parcel.writeString(webViewUrl)
        parcel.writeString(videoUrl)
        parcel.writeString(carBrandid)
        parcel.writeString(carBrandName)
        parcel.writeString(isHot)
        parcel.writeInt(postzanNub)
        parcel.writeInt(browsingNub)
        parcel.writeInt(forwardNub)
        parcel.writeInt(replyNub)
        iszonghe?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {
            parcel.writeInt(0)
        }

        parcel.writeString(isThreefigures)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NewsListEntity> {
        override fun createFromParcel(parcel: Parcel): NewsListEntity {
            return NewsListEntity(parcel)
        }

        /**
         * Every slot starts as null until the caller fills it.
         */
        override fun newArray(size: Int): Array<NewsListEntity?> {
            return arrayOfNulls(size)
        }
    }
}
