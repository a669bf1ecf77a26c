/*
 * Describes one chat channel from a JSON response and lets it pass between Android components as a
 * Parcelable. writeToParcel flattens the ten properties in a fixed order, and CREATOR rebuilds an
 * instance through the Parcel constructor, which must read them back in exactly that order.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import com.google.gson.annotations.SerializedName

import android.os.Parcel
import android.os.Parcelable

data class ChatChannels(
    @SerializedName("ChannelID") val channelID: Int,
    @SerializedName("DisplayName") var displayName: String,
    @SerializedName("LastMessageText") var lastMessageText: String?,
    @SerializedName("LastSeenTime") var lastSeenTime: String,
    @SerializedName("MessageTypeID") var messageTypeID: Int,
    @SerializedName("ProfilePhoto") var profilePhoto: String,
    @SerializedName("UserID") val userID: Long,
    @SerializedName("UnreadMessageCount") var unreadMessageCount: Long,
    @SerializedName("MessageID") var messageID: Int?,
    @SerializedName("MessageStartDate") var messageStartDate: String
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel wrote them; each !! throws if a non-null string
     * comes back null, and readValue returns a null messageID as null.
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
        parcel.writeInt(channelID)
        parcel.writeString(displayName)
        parcel.writeString(lastMessageText)
        parcel.writeString(lastSeenTime)
        parcel.writeInt(messageTypeID)
        parcel.writeString(profilePhoto)
        parcel.writeLong(userID)
        parcel.writeLong(unreadMessageCount)
        // writeValue lets a null messageID survive the round trip, which writeInt could not hold.
        parcel.writeValue(messageID)
        parcel.writeString(messageStartDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to unparcel ChatChannels, and newArray supplies arrays of
     * them.
     */
    companion object CREATOR : Parcelable.Creator<ChatChannels> {
        override fun createFromParcel(parcel: Parcel): ChatChannels {
            return ChatChannels(parcel)
        }

        override fun newArray(size: Int): Array<ChatChannels?> {
            return arrayOfNulls(size)
        }
    }
}
