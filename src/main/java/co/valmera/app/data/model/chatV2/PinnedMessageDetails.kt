/*
 * Holds the details of a pinned chat message (ids, text, type, attachment, time, who pinned it,
 * plus a title, image and description) and flattens it into an Android Parcel so it can be passed
 * between components. writeToParcel and CREATOR.createFromParcel must handle the twelve fields in
 * the same order, because the parcel holds only values and no field names.
 */
package co.valmera.app.data.model.chatV2

import android.os.Parcel
import android.os.Parcelable

data class PinnedMessageDetails(
    val _messageId: String?,
    val _conversationId: String?,
    val messageText: String?,
    val messageType: Int?,
    val messageAttachmentType: String?,
    val messageAttachmentUrl: String?,
    val messageTime: String?,
    val pinnedByUserId: Int?,
    val pinnedByUserName: String?,
    val title: String?,
    val imageUrl: String?,
    val description: String?
) : Parcelable {

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of these writes is the parcel format. createFromParcel reads by position, so
     * adding, removing or reordering a write without the matching read shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_messageId)
        parcel.writeString(_conversationId)
        parcel.writeString(messageText)
        // Nullable ints are written as a presence flag followed by the value
        if (messageType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(messageType)
        }
        parcel.writeString(messageAttachmentType)
        parcel.writeString(messageAttachmentUrl)
        parcel.writeString(messageTime)
        if (pinnedByUserId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(pinnedByUserId)
        }
        parcel.writeString(pinnedByUserName)
        parcel.writeString(title)
        parcel.writeString(imageUrl)
        parcel.writeString(description)
    }

    /**
     * Reads the fields back in exactly the order they were written. For a flagged int, a 0 flag
     * gives null and no second int is read, while a 1 flag followed by 5 gives messageType 5.
     */
    companion object CREATOR : Parcelable.Creator<PinnedMessageDetails> {
        override fun createFromParcel(parcel: Parcel): PinnedMessageDetails {
            return PinnedMessageDetails(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PinnedMessageDetails?> {
            return arrayOfNulls<PinnedMessageDetails?>(size)
        }
    }
}
