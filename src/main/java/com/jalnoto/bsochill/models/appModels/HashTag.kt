package com.jalnoto.bsochill.models.appModels

import android.os.Parcel
import android.os.Parcelable

/**
 * A hashtag or mention (a tagged user's id) of a new post. toString() is the text alone: callers
 * compare it with a user id, and the upload sends the list's toString().
 */
data class HashTag(val tag: String) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString()!!)

    override fun toString() = tag

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tag)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HashTag> {
        override fun createFromParcel(parcel: Parcel): HashTag {
            return HashTag(parcel)
        }

        override fun newArray(size: Int): Array<HashTag?> {
            return arrayOfNulls(size)
        }
    }
}
