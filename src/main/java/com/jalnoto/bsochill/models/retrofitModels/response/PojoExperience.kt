/*
 * Carries a level, its experience point totals and a list of EarningActivityModel entries. Gson
 * fills it from JSON, and it is Parcelable so it can pass through an Android Parcel.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

import android.os.Parcel
import android.os.Parcelable
import com.jalnoto.bsochill.models.appModels.EarningActivityModel

data class PojoExperience(
    @SerializedName("Level") val level: Int,
    @SerializedName("ExperiencePoints") val experiencePoints: Long,
    @SerializedName("ExperiencePointsToNextLevel") val experiencePointsToNextLevel: Long,
    @SerializedName("EarningTypes") val earningTypes: List<EarningActivityModel>
) : Parcelable {
    /**
     * Reads back an Int, two Longs and the typed list in the exact order writeToParcel writes
     * them. Any change to one side must be mirrored on the other, or later fields are misread.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.createTypedArrayList(EarningActivityModel.CREATOR)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(level)
        parcel.writeLong(experiencePoints)
        parcel.writeLong(experiencePointsToNextLevel)
        parcel.writeTypedList(earningTypes)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PojoExperience> {
        override fun createFromParcel(parcel: Parcel): PojoExperience {
            return PojoExperience(parcel)
        }

        override fun newArray(size: Int): Array<PojoExperience?> {
            return arrayOfNulls(size)
        }
    }

}
