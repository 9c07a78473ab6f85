/*
 * Holds the details of a parent message, which MessageV2 carries in parentMessageDetails. It
 * writes itself to a Parcel field by field in a fixed order, and its CREATOR reads the fields back
 * in that same order.
 */
package co.valmera.app.data.model.chatV2

import android.os.Parcel
import android.os.Parcelable

data class ParentMessageDetails(
    val _messageId: String?,
    val messageText: String?,
    val senderUserId: Int?,
    val senderUserName: String?,
    val imageUrl: String?,
    val title: String?,
    val description: String?,
    val messageAttachmentUrl: String?,
    val messageType: Int?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * A Parcel has no nullable int, so each nullable Int is written as a presence flag followed by
     * the value. For example, a senderUserId of 42 writes 1 and then 42, while null writes only 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(_messageId)
        out.writeString(messageText)
        if (senderUserId == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(senderUserId)
        }
        out.writeString(senderUserName)
        out.writeString(imageUrl)
        out.writeString(title)
        out.writeString(description)
        out.writeString(messageAttachmentUrl)
        if (messageType == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(messageType)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ParentMessageDetails> =
            object : Parcelable.Creator<ParentMessageDetails> {
                // Kotlin evaluates these arguments left to right, so the reads follow the write
                // order. Each flag read decides whether the next int is read at all, which keeps
                // the later strings aligned.
                override fun createFromParcel(`in`: Parcel): ParentMessageDetails {
                    return ParentMessageDetails(
                        `in`.readString(),
                        `in`.readString(),
                        if (`in`.readInt() == 0) null else `in`.readInt(),
                        `in`.readString(),
                        `in`.readString(),
                        `in`.readString(),
                        `in`.readString(),
                        `in`.readString(),
                        if (`in`.readInt() == 0) null else `in`.readInt()
                    )
                }

                override fun newArray(size: Int): Array<ParentMessageDetails?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
