package com.jalnoto.bsochill.models.retrofitModels.response

import android.os.Parcel
import android.os.Parcelable

data class ChatChannels(
    val ChannelID: Int,
    var DisplayName: String,
    var LastMessageText: String?,
    var LastSeenTime: String,
    var MessageTypeID: Int,
    var ProfilePhoto: String,
    val UserID: Long,
    var UnreadMessageCount: Long,
    var MessageID: Int?,
    var MessageStartDate: String
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding or reordering a field
     * means changing both. Only LastMessageText may be null; the other strings are asserted
     * non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(ChannelID)
        parcel.writeString(DisplayName)
        parcel.writeString(LastMessageText)
        parcel.writeString(LastSeenTime)
        parcel.writeInt(MessageTypeID)
        parcel.writeString(ProfilePhoto)
        parcel.writeLong(UserID)
        parcel.writeLong(UnreadMessageCount)
        // writeValue, unlike writeInt, can record null, so a null MessageID survives the round
        // trip.
        parcel.writeValue(MessageID)
        parcel.writeString(MessageStartDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatChannels> {
        override fun createFromParcel(parcel: Parcel): ChatChannels {
            return ChatChannels(parcel)
        }

        override fun newArray(size: Int): Array<ChatChannels?> {
            return arrayOfNulls(size)
        }
    }
}
