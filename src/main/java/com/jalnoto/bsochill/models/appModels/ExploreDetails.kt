/*
 * Parcelable record for an explore item holding a type, an id, four text fields and an optional
 * searchTerm. The Parcel constructor reads two Ints and then five Strings in the same order that
 * writeToParcel writes them, so a new field must be added at the same position in both places.
 */
package com.jalnoto.bsochill.models.appModels

import android.os.Parcel
import android.os.Parcelable

data class ExploreDetails(val type:Int, val id:Int , val name: String, val image:String, val time: String, val description:String, val searchTerm:String?):
    Parcelable {
    /**
     * Fields are matched by position only: the fourth readString becomes description because
     * writeToParcel writes description fourth among the strings.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(image)
        parcel.writeString(time)
        parcel.writeString(description)
        // searchTerm is nullable; writeString accepts null and readString returns null for it, so
        // the missing value survives the round trip.
        parcel.writeString(searchTerm)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ExploreDetails> {
        override fun createFromParcel(parcel: Parcel): ExploreDetails {
            return ExploreDetails(parcel)
        }

        override fun newArray(size: Int): Array<ExploreDetails?> {
            return arrayOfNulls(size)
        }
    }
}
