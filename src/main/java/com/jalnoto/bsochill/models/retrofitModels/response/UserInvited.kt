/*
 * Parcelable form of an invited user's row, so a list of them can be passed in an Intent or
 * Bundle. Fields travel as username, photo, then points.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A user who joined through the signed-in user's invite, with the points that brought.
 */
data class UserInvited(
    @SerializedName("Username") val username: String,
    @SerializedName("ProfilePhoto") val profilePhoto: String,
    @SerializedName("InvitePoints") val invitePoints: Double
) : Parcelable {
    /**
     * Same order as writeToParcel; the !! throw if a string was written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readDouble()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(username)
        parcel.writeString(profilePhoto)
        parcel.writeDouble(invitePoints)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CREATOR rebuilds a UserInvited from a Parcel for the framework.
     */
    companion object CREATOR : Parcelable.Creator<UserInvited> {
        override fun createFromParcel(parcel: Parcel): UserInvited {
            return UserInvited(parcel)
        }

        override fun newArray(size: Int): Array<UserInvited?> {
            return arrayOfNulls(size)
        }
    }
}
