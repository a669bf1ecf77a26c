/*
 * Parcelable form of a search banner, so it can be passed in an Intent or Bundle. Both read and
 * write order are type id, image, then value.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A search banner. bannerTypeID 5 opens the games, 6 premium; any other type opens bannerValue
 * as a link.
 */
data class Banner(
    @SerializedName("BannerTypeID") val bannerTypeID: Int,
    @SerializedName("BannerImage") val bannerImage: String,
    @SerializedName("BannerValue") val bannerValue: String
) : Parcelable {
    /**
     * The !! throws on a null string, so both strings must be non-null when written, as their
     * field types declare.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(bannerTypeID)
        parcel.writeString(bannerImage)
        parcel.writeString(bannerValue)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CREATOR is the static field that Parcelable lookup needs.
     */
    companion object CREATOR : Parcelable.Creator<Banner> {
        override fun createFromParcel(parcel: Parcel): Banner {
            return Banner(parcel)
        }

        override fun newArray(size: Int): Array<Banner?> {
            return arrayOfNulls(size)
        }
    }
}
