/*
 * Describes one story item read from JSON, with Gson field names given by SerializedName, and
 * parcels it between components. Only the four JSON fields and the durationSet flag are written to
 * a parcel. duration, the event listener, the player and the thumbnail view are Transient, so Gson
 * skips them. They are not parceled either, so they are null after unparceling.
 */
package com.jalnoto.bsochill.models.appModels

import android.os.Parcel
import android.os.Parcelable
import android.widget.ImageView

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.gson.annotations.SerializedName

class PostTypeObject(
        @SerializedName("StoryItemID") val storyItemID: Int,
        @SerializedName("StoryItemContent") val storyItemContent: String,
        @SerializedName("StoryItemThumbnail") val storyItemThumbnail: String,
        @SerializedName("StoryItemTypeID") val storyItemTypeID: Int
) : Parcelable {
    /**
     * Not Transient, so Gson includes it. It is parceled as the final byte.
     */
    var durationSet = false
    @Transient
    var duration: Long? = null

    @Transient
    var eventListener: Player.DefaultEventListener? = null

    @Transient
    var simpleExoPlayer: SimpleExoPlayer? = null

    @Transient
    var ivThumb: ImageView? = null

    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt()) {
        // Read after the four primary values, matching its last position in writeToParcel.
        durationSet = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(storyItemID)
        parcel.writeString(storyItemContent)
        parcel.writeString(storyItemThumbnail)
        parcel.writeInt(storyItemTypeID)
        parcel.writeByte(if (durationSet) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PostTypeObject> {
        override fun createFromParcel(parcel: Parcel): PostTypeObject {
            return PostTypeObject(parcel)
        }

        override fun newArray(size: Int): Array<PostTypeObject?> {
            return arrayOfNulls(size)
        }
    }
}
