/*
 * Parcelable invited user, so it can be carried in an Intent or Bundle. The fields go across in
 * the order id, username, photo, minimum withdrawal, earned balance.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * An invited user, with what the invite has earned so far (earnedBalance) against the amount
 * needed to cash out (userMinimumWithdrawlAmount).
 */
data class User(
    @SerializedName("UserID") val userID: Int,
    @SerializedName("Username") val username: String,
    @SerializedName("ProfilePhoto") val profilePhoto: String,
    @SerializedName("UserMinimumWithdrawlAmount") val userMinimumWithdrawlAmount: Double,
    @SerializedName("EarnedBalance") val earnedBalance: Double
) : Parcelable {
    /**
     * Reads follow writeToParcel's order. The !! throw on a string that was written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readDouble()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(userID)
        parcel.writeString(username)
        parcel.writeString(profilePhoto)
        // Both amounts are Double, so swapping these two writes or reads would pass silently and
        // exchange the minimum with the balance.
        parcel.writeDouble(userMinimumWithdrawlAmount)
        parcel.writeDouble(earnedBalance)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
