/*
 * Makes the four nullable offer amounts Parcelable, so an OfferStats can travel in an Intent or
 * Bundle. The Parcel constructor must read the amounts in the same order that writeToParcel writes
 * them.
 */
package com.jalnoto.bsochill.models.appModels

import android.os.Parcel
import android.os.Parcelable

/**
 * Points each offer earns, taken from the earnings; an offer whose amount is null is not shown.
 */
data class OfferStats(
    val uploadAmount: Int?,
    val viewAmount: Int?,
    val followAmount: Int?,
    val inviteAmount: Int?
) : Parcelable {
    /**
     * Reads upload, view, follow and invite in write order. The as? Int cast yields null for a
     * stored null instead of throwing.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue keeps a null amount null.
        parcel.writeValue(uploadAmount)
        parcel.writeValue(viewAmount)
        parcel.writeValue(followAmount)
        parcel.writeValue(inviteAmount)
    }

    /**
     * 0 means no file descriptors are held.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OfferStats> {
        override fun createFromParcel(parcel: Parcel): OfferStats {
            return OfferStats(parcel)
        }

        override fun newArray(size: Int): Array<OfferStats?> {
            return arrayOfNulls(size)
        }
    }
}
