/*
 * Holds everything needed to publish a post (media uploads, hashtags, mentions, text, audio
 * details, on/off toggles and the caller's id, auth key and device fields) and carries it between
 * Android components as a Parcelable. The parcel constructor must read the fields in exactly the
 * order writeToParcel writes them. Booleans travel as single bytes, and the three lists go through
 * the typed-list helpers of UploadObject and HashTag.
 */
package com.jalnoto.bsochill.models.appModels

import android.os.Parcel
import android.os.Parcelable

class PostStoryModel(
    val postList: List<UploadObject>,
    val hashTags: List<HashTag>,
    val challengeId: Int,
    val userID: String,
    val authKey: String,
    val deviceId: String,
    val membershipId: String,
    val postLink: String,
    val mentions: List<HashTag>,
    val location: String,
    val postText: String,
    val postDescription: String,
    val isCommentsOn: Boolean,
    val isStarsOn: Boolean,
    val isPinned: Boolean,
    val isExpired: Boolean,
    val isCameraImage: Int,
    val audioDuration: String,
    val isAudio: Boolean,
    val audioName: String,
    val audioId: Int
) : Parcelable {
    /**
     * Reads values in the same sequence that writeToParcel emits them, so adding or reordering a
     * field on only one side shifts every later read. The !! assertions hold because every
     * property is non-null and so is never written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(UploadObject.CREATOR)!!,
        parcel.createTypedArrayList(HashTag.CREATOR)!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.createTypedArrayList(HashTag.CREATOR)!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readByte() != 0.toByte(),
        parcel.readString()!!,
        parcel.readInt()
    ) {
    }

    /**
     * Each Boolean is written as a 1 or 0 byte and read back with any nonzero byte meaning true.
     * isCameraImage is an Int, so it goes through writeInt rather than a byte.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeTypedList(postList)
            writeTypedList(hashTags)
            writeInt(challengeId)
            writeString(userID)
            writeString(authKey)
            writeString(deviceId)
            writeString(membershipId)
            writeString(postLink)
            writeTypedList(mentions)
            writeString(location)
            writeString(postText)
            writeString(postDescription)
            writeByte(if (isCommentsOn) 1 else 0)
            writeByte(if (isStarsOn) 1 else 0)
            writeByte(if (isPinned) 1 else 0)
            writeByte(if (isExpired) 1 else 0)
            writeInt(isCameraImage)
            writeString(audioDuration)
            writeByte(if (isAudio) 1 else 0)
            writeString(audioName)
            writeInt(audioId)
        }
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static creator field that Parcelable
     * unmarshalling looks up. newArray returns null-filled arrays for bulk reads.
     */
    companion object CREATOR : Parcelable.Creator<PostStoryModel> {
        override fun createFromParcel(parcel: Parcel): PostStoryModel {
            return PostStoryModel(parcel)
        }

        override fun newArray(size: Int): Array<PostStoryModel?> {
            return arrayOfNulls(size)
        }
    }
}
