/*
 * Pairs a local media path with an image flag and a compression flag, and parcels all three in the
 * order path, isImage, isCompressed. Because isCompressed is outside the primary constructor, the
 * data-class equals, hashCode and copy ignore it. The parcel constructor restores it after the two
 * primary values.
 */
package com.jalnoto.bsochill.models.appModels

import android.os.Parcel
import android.os.Parcelable

data class UploadObject(
    val path: String,
    val isImage: Boolean
) : Parcelable {
    var isCompressed = false
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readByte() != 0.toByte()
    ) {
        isCompressed = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(path)
            writeByte(if (isImage) 1 else 0)
            writeByte(if (isCompressed) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UploadObject> {
        override fun createFromParcel(parcel: Parcel): UploadObject {
            return UploadObject(parcel)
        }

        override fun newArray(size: Int): Array<UploadObject?> {
            return arrayOfNulls(size)
        }
    }
}
