package com.jalnoto.bsochill.models.retrofitModels.response

import android.os.Parcel
import android.os.Parcelable

data class PojoCrystals (

    val ThisMonthsCrystals : Int,
    val TotalCrystals : Int,
    val Balance : Double,
    val Level : Int,
    val Gold : Int,
    val InviteEarnings : Double,
    val MinimumWithdrawAmount : Double,
    val MinimumWithdrawPoint : Int,
    val CrystalEarnings : Double,
    val GoldEarnings : Double,
    val InviteCrystals : Int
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

    // Zero means the parcel carries no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Parcel stores no field names, so this write order must match the constructor's read order
    // exactly; adding or reordering one field shifts every later value.
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeInt(ThisMonthsCrystals)
        parcel.writeInt(TotalCrystals)
        parcel.writeDouble(Balance)
        parcel.writeInt(Level)
        parcel.writeInt(Gold)
        parcel.writeDouble(InviteEarnings)
        parcel.writeDouble(MinimumWithdrawAmount)
        parcel.writeInt(MinimumWithdrawPoint )
        parcel.writeDouble(CrystalEarnings)
        parcel.writeDouble(GoldEarnings)
        parcel.writeInt(InviteCrystals )

    }

    // Android looks up a static field named CREATOR to rebuild this class from a Parcel.
    companion object CREATOR : Parcelable.Creator<PojoCrystals> {
        override fun createFromParcel(parcel: Parcel): PojoCrystals {
            return PojoCrystals(parcel)
        }

        override fun newArray(size: Int): Array<PojoCrystals?> {
            return arrayOfNulls(size)
        }
    }
}
