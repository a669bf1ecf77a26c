/*
 * Parcelable store item, so a Reward can be passed between screens in an Intent or Bundle. Reads
 * and writes follow the order photo, description, specs, value, points cost, gold cost.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A store item. value is its price in dollars; pointsCost and goldCost what it costs in crystals
 * and gold.
 */
data class Reward(
    @SerializedName("ItemPhoto") val itemPhoto: String,
    @SerializedName("ItemDescription") val itemDescription: String,
    @SerializedName("ItemSpecs") val itemSpecs: String,
    @SerializedName("Value") val value: Int,
    @SerializedName("PointsCost") val pointsCost: Int,
    @SerializedName("GoldCost") val goldCost: Int
) : Parcelable {
    /**
     * The three !! throw if a string was written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(itemPhoto)
        parcel.writeString(itemDescription)
        parcel.writeString(itemSpecs)
        // value, pointsCost and goldCost are all Int, so a swapped order would still read without
        // error but would mix up the prices.
        parcel.writeInt(value)
        parcel.writeInt(pointsCost)
        parcel.writeInt(goldCost)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Framework entry point that turns a Parcel back into a Reward.
     */
    companion object CREATOR : Parcelable.Creator<Reward> {
        override fun createFromParcel(parcel: Parcel): Reward {
            return Reward(parcel)
        }

        override fun newArray(size: Int): Array<Reward?> {
            return arrayOfNulls(size)
        }
    }
}
