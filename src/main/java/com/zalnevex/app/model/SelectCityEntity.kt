/*
 * Holds a chosen city and its province as four nullable strings and lets Android pass it through a
 * Parcel.
 */
package com.zalnevex.app.model

import android.os.Parcel
import android.os.Parcelable

data class SelectCityEntity(
        val city: String?,//城市id
        val cityName: String?,//城市名
        val province: String?,//省份
        val provinceName: String?//省份名
) : Parcelable {

    override fun describeContents(): Int {

        return 0
    }


    /**
     * Write order must match the read order in createFromParcel, since Parcel values are read back
     * by position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(city)
        parcel.writeString(cityName)
        parcel.writeString(province)
        parcel.writeString(provinceName)
    }

    class Creator : Parcelable.Creator<SelectCityEntity> {
        override fun createFromParcel(parcel: Parcel): SelectCityEntity {
            return SelectCityEntity(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<SelectCityEntity?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Exposed as a static field because Android looks up CREATOR by that name when
         * unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SelectCityEntity> = Creator()
    }
}
