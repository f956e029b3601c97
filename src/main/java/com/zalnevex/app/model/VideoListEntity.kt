/*
 * Holds one video list record and lets Android pass it between components as a Parcelable.
 * writeToParcel writes the twelve nullable strings, then the three counters, then the inherited
 * autoId. CREATOR.createFromParcel reads them back in exactly that order, so any reordered or
 * added field must change on both sides together.
 */
package com.zalnevex.app.model

import android.os.Parcel
import android.os.Parcelable

data class VideoListEntity(
    val id: String?,
    val createDate: String?,
    val updateDate: String?,
    val imageurl: String?,
    val videourl: String?,
    val remarks: String?,
    val userlogo: String?,
    val userid: String?,
    val username: String?,
    val userTel: String?,
    val videoshow: String?,
    val videoHits: String?,
    var praiseNub: Int,
    var isPraise: Int,
    var replyNub: Int
) : MultiPageEntity(), Parcelable {
    /**
     * Zero, because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.id)
        parcel.writeString(this.createDate)
        parcel.writeString(this.updateDate)
        parcel.writeString(this.imageurl)
        parcel.writeString(this.videourl)
        parcel.writeString(this.remarks)
        parcel.writeString(this.userlogo)
        parcel.writeString(this.userid)
        parcel.writeString(this.username)
        parcel.writeString(this.userTel)
        parcel.writeString(this.videoshow)
        parcel.writeString(this.videoHits)
        parcel.writeInt(this.praiseNub)
        parcel.writeInt(this.isPraise)
        parcel.writeInt(this.replyNub)
        // autoId is not a constructor parameter, so it is written last and restored by apply after
        // construction.
        parcel.writeInt(this.autoId)
    }

    /**
     * Named CREATOR because Android looks up that static field to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<VideoListEntity> {
        override fun createFromParcel(source: Parcel): VideoListEntity {
            return VideoListEntity(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readInt(),
                source.readInt(),
                source.readInt()
            ).apply { autoId = source.readInt() }
        }

        /**
         * Builds arrays of this type with every slot starting as null.
         */
        override fun newArray(size: Int): Array<VideoListEntity?> {
            return arrayOfNulls(size)
        }
    }
}
