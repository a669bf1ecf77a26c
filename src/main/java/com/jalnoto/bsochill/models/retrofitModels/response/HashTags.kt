/*
 * Holds one hashtag parsed by Gson and makes it Parcelable so it can pass between Android
 * components. writeToParcel and the Parcel constructor must keep the same field order, an int,
 * string, byte, string and int, and CREATOR rebuilds instances through that constructor.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

import android.os.Parcel
import android.os.Parcelable

data class HashTags(@SerializedName("HashtagID") val hashtagID: Int, @SerializedName("Hashtag") val hashtag: String, @SerializedName("IsActive") val isActive: Boolean, @SerializedName("HashtagImage") val hashtagImage: String, @SerializedName("PostCount") val postCount: Int) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readByte() != 0.toByte(),
            parcel.readString(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(hashtagID)
        parcel.writeString(hashtag)
        // isActive goes out as one byte, 1 for true and 0 otherwise; the constructor reads any
        // nonzero byte back as true.
        parcel.writeByte(if (isActive) 1 else 0)
        parcel.writeString(hashtagImage)
        parcel.writeInt(postCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HashTags> {
        override fun createFromParcel(parcel: Parcel): HashTags {
            return HashTags(parcel)
        }

        override fun newArray(size: Int): Array<HashTags?> {
            return arrayOfNulls(size)
        }
    }

}
