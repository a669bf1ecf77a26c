/*
 * Lets a story post, with its nested story items, travel inside an Intent or Bundle. writeToParcel
 * puts the fields on the Parcel in declaration order, and the Parcel constructor reads them back
 * in that same order, so the two must always change together. The CREATOR companion builds a fresh
 * Post from a Parcel for the framework.
 */
package com.jalnoto.bsochill.models.retrofitModels.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.jalnoto.bsochill.models.appModels.PostTypeObject

/**
 * A story post: its author, one or more story items (storyContents), the sound it uses and its
 * counters. The counters and flags are var: lists update them in place after an action.
 */
data class Post(
    @SerializedName("PostID") val postID: Int,
    @SerializedName("PostTypeID") val postTypeID: Int,
    @SerializedName("UserID") val userID: Int,
    @SerializedName("DisplayName") val displayName: String,
    @SerializedName("ProfilePhoto") val profilePhoto: String,
    @SerializedName("IsVerified") val isVerified: Boolean,
    @SerializedName("IsVip") val isVip: Boolean,
    @SerializedName("FeatureTypeID") val featureTypeID: Int,
    @SerializedName("PostText") val postText: String,
    @SerializedName("PostDescription") val postDescription: String?,
    @SerializedName("PostLocation") val postLocation: String,
    @SerializedName("PostPreviewImage") val postPreviewImage: String,
    @SerializedName("StoryContents") val storyContents: List<PostTypeObject>,
    @SerializedName("SoundID") val soundID: Int,
    @SerializedName("SoundName") val soundName: String,
    @SerializedName("SoundArt") val soundArt: String,
    @SerializedName("SoundURL") val soundURL: String,
    @SerializedName("PostLink") val postLink: String?,
    @SerializedName("Views") var views: Int,
    @SerializedName("Favorites") var favorites: Int,
    @SerializedName("Comments") var comments: Int,
    @SerializedName("Crystals") val crystals: Int,
    @SerializedName("Stars") val stars: Int,
    @SerializedName("TagCount") val tagCount: Int,
    @SerializedName("IsFavorited") var isFavorited: Boolean,
    @SerializedName("IsStarred") var isStarred: Boolean,
    @SerializedName("IsCommentsOn") var isCommentsOn: Boolean,
    @SerializedName("IsStarsOn") var isStarsOn: Boolean,
    @SerializedName("IsPinned") var isPinned: Boolean
) : Parcelable {
    /**
     * Reads must follow writeToParcel field for field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.createTypedArrayList(PostTypeObject.CREATOR)!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    // Adding, removing or moving a field here needs the same change at the same place in the
    // Parcel constructor; otherwise every later field is read from the wrong bytes.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(postID)
            writeInt(postTypeID)
            writeInt(userID)
            writeString(displayName)
            writeString(profilePhoto)
            // Each Boolean takes one byte, 1 or 0, and the constructor reads any non-zero byte as
            // true.
            writeByte(if (isVerified) 1 else 0)
            writeByte(if (isVip) 1 else 0)
            writeInt(featureTypeID)
            writeString(postText)
            // postDescription and postLink may be null. writeString accepts null, and the
            // constructor reads these two without !!, unlike the other strings.
            writeString(postDescription)
            writeString(postLocation)
            writeString(postPreviewImage)
            // Writes the item count and then each PostTypeObject through its own writeToParcel.
            // The constructor's createTypedArrayList with PostTypeObject.CREATOR reverses this,
            // and its !! relies on the list not being null here.
            writeTypedList(storyContents)
            writeInt(soundID)
            writeString(soundName)
            writeString(soundArt)
            writeString(soundURL)
            writeString(postLink)
            // The counters and flags below are var, so the parcel carries their values as updated
            // in place at the moment of writing.
            writeInt(views)
            writeInt(favorites)
            writeInt(comments)
            writeInt(crystals)
            writeInt(stars)
            writeInt(tagCount)
            writeByte(if (isFavorited) 1 else 0)
            writeByte(if (isStarred) 1 else 0)
            writeByte(if (isCommentsOn) 1 else 0)
            writeByte(if (isStarsOn) 1 else 0)
            writeByte(if (isPinned) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    // Named CREATOR so Android's Parcelable machinery finds it as the class's static CREATOR
    // field.
    companion object CREATOR : Parcelable.Creator<Post> {
        override fun createFromParcel(parcel: Parcel): Post {
            return Post(parcel)
        }

        /**
         * Returns an array of nulls for the framework to fill.
         */
        override fun newArray(size: Int): Array<Post?> {
            return arrayOfNulls(size)
        }
    }
}
