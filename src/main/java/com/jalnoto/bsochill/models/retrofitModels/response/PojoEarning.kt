/*
 * Holds an earnings payload that Gson fills from the JSON keys named in each @SerializedName, and
 * makes it Parcelable so it can be passed through an Android Parcel. writeToParcel writes the
 * eleven scalar fields and then the two typed lists. The Parcel constructor, reached through
 * CREATOR.createFromParcel, reads them back in that same order.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

import android.os.Parcel
import android.os.Parcelable
import com.jalnoto.bsochill.models.appModels.EarningActivityModel

data class PojoEarning(
    @SerializedName("Points") val points: Double,
    @SerializedName("UploadAmount") val uploadAmount: Int,
    @SerializedName("Earnings") val earnings: Float,
    @SerializedName("ViewAmount") val viewAmount: Int,
    @SerializedName("FollowAmount") val followAmount: Int,
    @SerializedName("InviteAmount") val inviteAmount: Int,
    @SerializedName("MinimumWithdrawlAmount") val minimumWithdrawlAmount: Double,
    @SerializedName("DivideAmount") val divideAmount: Double,
    @SerializedName("MultiplyAmount") val multiplyAmount: Double,
    @SerializedName("LikeAmount") val likeAmount: Int,
    @SerializedName("CommentAmount") val commentAmount: Int,
    @SerializedName("Users") val users: List<UserInvited>,
    @SerializedName("EarningTypes") val earningTypes: List<EarningActivityModel>
) : Parcelable {
    /**
     * Reads values by position, so each read must match the type and order of the matching write
     * in writeToParcel. Reading a Float where a Double was written, or swapping two reads, would
     * shift every later field and corrupt the rest of the object.
     */
    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.createTypedArrayList(UserInvited.CREATOR),
        parcel.createTypedArrayList(EarningActivityModel.CREATOR)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(points)
        parcel.writeInt(uploadAmount)
        parcel.writeFloat(earnings)
        parcel.writeInt(viewAmount)
        parcel.writeInt(followAmount)
        parcel.writeInt(inviteAmount)
        parcel.writeDouble(minimumWithdrawlAmount)
        parcel.writeDouble(divideAmount)
        parcel.writeDouble(multiplyAmount)
        parcel.writeInt(likeAmount)
        parcel.writeInt(commentAmount)
        // Lists are written with writeTypedList and rebuilt with createTypedArrayList using each
        // element type's CREATOR, so UserInvited and EarningActivityModel must themselves be
        // Parcelable.
        parcel.writeTypedList(users)
        parcel.writeTypedList(earningTypes)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PojoEarning> {
        override fun createFromParcel(parcel: Parcel): PojoEarning {
            return PojoEarning(parcel)
        }

        override fun newArray(size: Int): Array<PojoEarning?> {
            return arrayOfNulls(size)
        }
    }

}
