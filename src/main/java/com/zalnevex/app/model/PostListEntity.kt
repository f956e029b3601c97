/*
 * Holds one post record made of nullable text fields plus a non-null browsing count, and lets it
 * be passed through an Android Parcel. writeToParcel writes fourteen strings and then one int, in
 * the order the properties are declared. CREATOR.createFromParcel reads them back in that same
 * order and passes them to the constructor by position, so the two lists must always change
 * together.
 */
package com.zalnevex.app.model

import android.os.Parcel
import android.os.Parcelable

data class PostListEntity(
    val id: String?,
    val createDate: String?,
    val updateDate: String?,
    val postTitle: String?,
    val postContent: String?,
    val remarks: String?,
    val postType: String?,
    val wantCattype: String?,
    val effectDate: String?,
    val effectname: String?,
    val effecttel: String?,
    val effeccolor: String?,
    val effeccx: String?,
    val postsize: String?,
    val browsingNub: Int,
) : MultiPageEntity(), Parcelable {

    /**
     * The order of these writes is the parcel layout. If a field is added or moved without the
     * same change in createFromParcel, values land in the wrong properties. Null strings are
     * allowed here and come back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(createDate)
        parcel.writeString(updateDate)
        parcel.writeString(postTitle)
        parcel.writeString(postContent)
        parcel.writeString(remarks)
        parcel.writeString(postType)
        parcel.writeString(wantCattype)
        parcel.writeString(effectDate)
        parcel.writeString(effectname)
        parcel.writeString(effecttel)
        parcel.writeString(effeccolor)
        parcel.writeString(effeccx)
        parcel.writeString(postsize)
        // The count is written last as an int, so it must be read last with readInt.
        parcel.writeInt(browsingNub)
    }

    /**
     * Returns 0 because none of the fields is a file descriptor or another special object.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR member that Parcelable
     * lookup requires.
     */
    companion object CREATOR : Parcelable.Creator<PostListEntity> {
        override fun createFromParcel(parcel: Parcel): PostListEntity {
            // Each positional readString maps to the property written at the same place in
            // writeToParcel.
            return PostListEntity(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt()
            )
        }

        /**
         * Every slot in the new array starts as null.
         */
        override fun newArray(size: Int): Array<PostListEntity?> {
            return arrayOfNulls(size)
        }
    }
}
