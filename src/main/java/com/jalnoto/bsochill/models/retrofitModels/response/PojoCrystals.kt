/*
 * Holds a user's crystal, gold, level, balance and earnings figures, decoded by Gson from their
 * JSON keys, and can be written to and rebuilt from an Android Parcel. writeToParcel writes the
 * eleven fields in declaration order, and the Parcel constructor, called by CREATOR, reads them
 * back in that order.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

import android.os.Parcel
import android.os.Parcelable

data class PojoCrystals (

    @SerializedName("ThisMonthsCrystals") val thisMonthsCrystals : Int,
    @SerializedName("TotalCrystals") val totalCrystals : Int,
    @SerializedName("Balance") val balance : Double,
    @SerializedName("Level") val level : Int,
    @SerializedName("Gold") val gold : Int,
    @SerializedName("InviteEarnings") val inviteEarnings : Double,
    @SerializedName("MinimumWithdrawAmount") val minimumWithdrawAmount : Double,
    @SerializedName("MinimumWithdrawPoint") val minimumWithdrawPoint : Int,
    @SerializedName("CrystalEarnings") val crystalEarnings : Double,
    @SerializedName("GoldEarnings") val goldEarnings : Double,
    @SerializedName("InviteCrystals") val inviteCrystals : Int
) : Parcelable
{
    // Reads fields in the same order writeToParcel writes them
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readInt()
    )

    // Returns 0 because no field holds a file descriptor, so no special content flags apply.
    override fun describeContents(): Int {
        return 0
    }

    // A Parcel keeps no field names, so a new field must go in the same position here and in the
    // Parcel constructor; swapping two writes of the same type would silently swap their values on
    // read.
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeInt(thisMonthsCrystals)
        parcel.writeInt(totalCrystals)
        parcel.writeDouble(balance)
        parcel.writeInt(level)
        parcel.writeInt(gold)
        parcel.writeDouble(inviteEarnings)
        parcel.writeDouble(minimumWithdrawAmount)
        parcel.writeInt(minimumWithdrawPoint )
        parcel.writeDouble(crystalEarnings)
        parcel.writeDouble(goldEarnings)
        parcel.writeInt(inviteCrystals )

    }

    // Android looks up a static member named CREATOR to rebuild instances, so this companion must
    // keep that name.
    companion object CREATOR : Parcelable.Creator<PojoCrystals> {
        override fun createFromParcel(parcel: Parcel): PojoCrystals {
            return PojoCrystals(parcel)
        }

        /**
         * Gives back a null-filled array of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<PojoCrystals?> {
            return arrayOfNulls(size)
        }
    }
}
