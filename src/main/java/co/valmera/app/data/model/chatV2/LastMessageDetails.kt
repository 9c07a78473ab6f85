/*
 * Summarises a conversation's latest message for Gson and for Android parcels: its id, text,
 * attachment type, type code, time, a pre-text and a creator code. Unlike Conversation, every
 * field is written to and read from the parcel, strings and ints in one fixed order, so a copy
 * rebuilt from a parcel matches the original.
 */
package co.valmera.app.data.model.chatV2

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LastMessageDetails() : Parcelable {
    @SerializedName("_lastMessageId")
    @Expose
    var lastMessageId: String? = null

    @SerializedName("lastMessageText")
    @Expose
    var lastMessageText: String? = null

    @SerializedName("lastMessageAttachmentType")
    @Expose
    var lastMessageAttachmentType: String? = null

    /**
     * Stays -1 when the JSON has no lastMessageType, as does lastMessageCreatedBy, because Gson
     * runs these initializers through the no-argument constructor.
     */
    @SerializedName("lastMessageType")
    @Expose
    var lastMessageType: Int = -1

    @SerializedName("lastMessageTime")
    @Expose
    var lastMessageTime: String? = null

    @SerializedName("lastMessagePreText")
    @Expose
    var lastMessagePreText: String? = null

    @SerializedName("lastMessageCreatedBy")
    @Expose
    var lastMessageCreatedBy: Int = -1

    /**
     * Reads in the same order that writeToParcel writes, so a change to one must be made to the
     * other.
     */
    constructor(parcel: Parcel) : this() {
        lastMessageId = parcel.readString()
        lastMessageText = parcel.readString()
        lastMessageAttachmentType = parcel.readString()
        lastMessageType = parcel.readInt()
        lastMessageTime = parcel.readString()
        lastMessagePreText = parcel.readString()
        lastMessageCreatedBy = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(lastMessageId)
        parcel.writeString(lastMessageText)
        parcel.writeString(lastMessageAttachmentType)
        parcel.writeInt(lastMessageType)
        parcel.writeString(lastMessageTime)
        parcel.writeString(lastMessagePreText)
        parcel.writeInt(lastMessageCreatedBy)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LastMessageDetails> {
        override fun createFromParcel(parcel: Parcel): LastMessageDetails {
            return LastMessageDetails(parcel)
        }

        override fun newArray(size: Int): Array<LastMessageDetails?> {
            return arrayOfNulls(size)
        }
    }


}
