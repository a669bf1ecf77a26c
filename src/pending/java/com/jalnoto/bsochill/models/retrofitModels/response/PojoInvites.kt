package com.jalnoto.bsochill.models.retrofitModels.response

import android.os.Parcel
import android.os.Parcelable

data class PojoInvites(
    val InviteCount: Long,
    val InviteEarnings: Double,
    val InviteMinimumWithdrawlAmount: Double,
    val AmountRemainingBeforeWithdrawl: Double,
    val Users: List<User>
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side corrupts
     * values. A null user list fails here on the non-null assertion.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.createTypedArrayList(User)!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(InviteCount)
        parcel.writeDouble(InviteEarnings)
        parcel.writeDouble(InviteMinimumWithdrawlAmount)
        parcel.writeDouble(AmountRemainingBeforeWithdrawl)
        parcel.writeTypedList(Users)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android finds the static creator field Parcelable requires.
     */
    companion object CREATOR : Parcelable.Creator<PojoInvites> {
        override fun createFromParcel(parcel: Parcel): PojoInvites {
            return PojoInvites(parcel)
        }

        override fun newArray(size: Int): Array<PojoInvites?> {
            return arrayOfNulls(size)
        }
    }
}
