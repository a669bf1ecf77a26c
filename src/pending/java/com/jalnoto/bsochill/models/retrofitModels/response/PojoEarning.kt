package com.jalnoto.bsochill.models.retrofitModels.response

import android.os.Parcel
import android.os.Parcelable
import com.jalnoto.bsochill.models.appModels.EarningActivityModel

data class PojoEarning(
    val Points: Double,
    val UploadAmount: Int,
    val Earnings: Float,
    val ViewAmount: Int,
    val FollowAmount: Int,
    val InviteAmount: Int,
    val MinimumWithdrawlAmount: Double,
    val DivideAmount: Double,
    val MultiplyAmount: Double,
    val LikeAmount: Int,
    val CommentAmount: Int,
    val Users: List<UserInvited>,
    val EarningTypes: List<EarningActivityModel>
) : Parcelable {
    /**
     * The constructor reads fields in exactly the order writeToParcel writes them. Reordering
     * either side, or changing a type (Earnings is a Float), shifts every later read.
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
        parcel.writeDouble(Points)
        parcel.writeInt(UploadAmount)
        parcel.writeFloat(Earnings)
        parcel.writeInt(ViewAmount)
        parcel.writeInt(FollowAmount)
        parcel.writeInt(InviteAmount)
        parcel.writeDouble(MinimumWithdrawlAmount)
        parcel.writeDouble(DivideAmount)
        parcel.writeDouble(MultiplyAmount)
        parcel.writeInt(LikeAmount)
        parcel.writeInt(CommentAmount)
        // Users must stay before EarningTypes to match the two createTypedArrayList calls in the
        // constructor.
        parcel.writeTypedList(Users)
        parcel.writeTypedList(EarningTypes)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so Android finds it as the Parcelable's required static
     * creator.
     */
    companion object CREATOR : Parcelable.Creator<PojoEarning> {
        override fun createFromParcel(parcel: Parcel): PojoEarning {
            return PojoEarning(parcel)
        }

        override fun newArray(size: Int): Array<PojoEarning?> {
            return arrayOfNulls(size)
        }
    }

}
