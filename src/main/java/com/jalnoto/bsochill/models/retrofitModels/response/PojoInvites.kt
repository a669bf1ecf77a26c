/*
 * Holds invite totals and the invited users, parsed from JSON by Gson, and lets them pass between
 * Android components as a Parcel; writeToParcel and the parcel constructor must keep the same
 * field order.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

import android.os.Parcel
import android.os.Parcelable

data class PojoInvites(
    @SerializedName("InviteCount") val inviteCount: Long,
    @SerializedName("InviteEarnings") val inviteEarnings: Double,
    @SerializedName("InviteMinimumWithdrawlAmount") val inviteMinimumWithdrawlAmount: Double,
    @SerializedName("AmountRemainingBeforeWithdrawl") val amountRemainingBeforeWithdrawl: Double,
    @SerializedName("Users") val users: List<User>
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel wrote them; the !! throws if the user
     * list comes back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.createTypedArrayList(User)!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(inviteCount)
        parcel.writeDouble(inviteEarnings)
        parcel.writeDouble(inviteMinimumWithdrawlAmount)
        parcel.writeDouble(amountRemainingBeforeWithdrawl)
        // Each User is written as a typed Parcelable and read back through the User companion,
        // which createTypedArrayList uses as its Creator.
        parcel.writeTypedList(users)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PojoInvites> {
        override fun createFromParcel(parcel: Parcel): PojoInvites {
            return PojoInvites(parcel)
        }

        override fun newArray(size: Int): Array<PojoInvites?> {
            return arrayOfNulls(size)
        }
    }
}
