/*
 * Holds one earning type parsed by Gson from a response and lets it pass between Android
 * components as a Parcelable. The Parcel constructor reads a long, a double and a string in the
 * order writeToParcel writes them, and CREATOR rebuilds instances through that constructor.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

import android.os.Parcel
import android.os.Parcelable

class EarningType(
    @SerializedName("EarningTypeID") val earningTypeID: Long,
    @SerializedName("EarningAmount") val earningAmount: Double,
    @SerializedName("EarningText") val earningText: String
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readDouble(),
        parcel.readString()
    ) {
    }

    /**
     * Keep this order in step with the Parcel constructor, or each read returns another field's
     * bytes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(earningTypeID)
        parcel.writeDouble(earningAmount)
        parcel.writeString(earningText)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EarningType> {
        override fun createFromParcel(parcel: Parcel): EarningType {
            return EarningType(parcel)
        }

        override fun newArray(size: Int): Array<EarningType?> {
            return arrayOfNulls(size)
        }
    }
}
