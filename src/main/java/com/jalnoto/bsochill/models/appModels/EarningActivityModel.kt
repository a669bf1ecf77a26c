/*
 * Parcelable value holding an earning type id, an amount and a text, which can be written to and
 * read from an Android Parcel. writeToParcel and the Parcel constructor must keep the same field
 * order: Int, Int, String.
 */
package com.jalnoto.bsochill.models.appModels

import android.os.Parcel
import android.os.Parcelable

data class EarningActivityModel(val earningTypeID:Int, val earningAmount: Int, val earningText:String): Parcelable {
    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; swapping the two
     * readInt calls would silently swap the type id and the amount.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(earningTypeID)
        parcel.writeInt(earningAmount)
        parcel.writeString(earningText)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Android Parcelable framework looks up the companion named CREATOR to rebuild single
     * instances and arrays.
     */
    companion object CREATOR : Parcelable.Creator<EarningActivityModel> {
        override fun createFromParcel(parcel: Parcel): EarningActivityModel {
            return EarningActivityModel(parcel)
        }

        override fun newArray(size: Int): Array<EarningActivityModel?> {
            return arrayOfNulls(size)
        }
    }
}
