/*
 * Parcelable bundle of an email, a verificationKey and a verificationCode that can be written to
 * and read from an Android Parcel. The three strings are written and read in the same order, so
 * the Parcel constructor maps each one back to its field by position alone.
 */
package com.jalnoto.bsochill.models.appModels

import android.os.Parcel
import android.os.Parcelable

data class FPResetData(val email:String, val verificationKey:String, val verificationCode:String): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(verificationKey)
        parcel.writeString(verificationCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The framework uses this CREATOR companion to rebuild FPResetData from a Parcel, and it hands
     * the work to the secondary constructor.
     */
    companion object CREATOR : Parcelable.Creator<FPResetData> {
        override fun createFromParcel(parcel: Parcel): FPResetData {
            return FPResetData(parcel)
        }

        override fun newArray(size: Int): Array<FPResetData?> {
            return arrayOfNulls(size)
        }
    }
}
