/*
 * Carries a verified user's id, name, password, invite code and phone details, and lets Android
 * pass it between components as a Parcel. The Parcel constructor and writeToParcel must handle the
 * fields in the same order, and CREATOR is the hook Android uses to rebuild instances.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import android.os.Parcel
import android.os.Parcelable

data class VerifyData(
        val userId: Int,
        val userName: String,
        val password: String,
        val inviteCode: String,
        val isPhone: Boolean,
        val phoneNumber: String?
):Parcelable{
    /**
     * Reads the fields in exactly the order writeToParcel writes them. The flag comes back true
     * for any nonzero byte.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readByte() != 0.toByte(),
            parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(userId)
        parcel.writeString(userName)
        parcel.writeString(password)
        parcel.writeString(inviteCode)
        // isPhone is written as byte 1 or 0 and decoded by the Parcel constructor.
        parcel.writeByte(if (isPhone) 1 else 0)
        parcel.writeString(phoneNumber)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VerifyData> {
        override fun createFromParcel(parcel: Parcel): VerifyData {
            return VerifyData(parcel)
        }

        override fun newArray(size: Int): Array<VerifyData?> {
            return arrayOfNulls(size)
        }
    }


}
