/*
 * Holds one chat message, filled by Gson from JSON and passed between Android components as a
 * Parcel. JSON keys map through @SerializedName, and several fields have an alternate key that
 * Gson accepts only when reading. The Parcel constructor and writeToParcel must list the fields in
 * the same order, because a Parcel stores values by position, not by name.
 */
package co.valmera.app.data.model.chatV2

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import utils.AppConstants
import utils.DateUtils3

/**
 * Gson can call this no-argument constructor, so a key missing from the payload leaves the default
 * shown here, such as -1 or null.
 */
class MessageV2() : Parcelable {

    @Expose
    @SerializedName("deeplink")
    var deeplink: DeeplinkModel? = null

    @Expose
    @SerializedName(value = "messageType", alternate = ["type"])
    var messageType: Int = -1

    @Expose
    @SerializedName("messageStatus")
    var messageStatus: Int = MessageStatus.NOT_SENT.status

    @Expose
    @SerializedName("userId")
    var userId: Int = -1

    @Expose
    @SerializedName("isDeleted")
    var isDeleted: Int = AppConstants.YesNo.NO.value

    /**
     * Has no Gson annotations. It goes into the Parcel through writeValue, and on reading the safe
     * cast turns a null or non-Boolean value into null instead of throwing.
     */
    var unreadState: Boolean? = false

    @Expose
    @SerializedName(value = "_messageId", alternate = ["id"])
    var messageId: String? = null

    @Expose
    @SerializedName(value = "messageText", alternate = ["message"])
    var messageText: String? = null

    @Expose
    @SerializedName(value = "messageTime", alternate = ["date"])
    var messageTime: String? = null

    @Expose
    @SerializedName("messageAttachmentType")
    var messageAttachmentType: String? = null

    @Expose
    @SerializedName("messageAttachmentLocalPath")
    var messageAttachmentLocalPath: String? = null

    @Expose
    @SerializedName("messageAttachmentUrl")
    var messageAttachmentUrl: String? = null

    @Expose
    @SerializedName("_conversationId")
    var conversationId: String? = null

    @Expose
    @SerializedName("userName")
    var userName: String? = null

    @Expose
    @SerializedName("userImageUrl")
    var userImageUrl: String? = null

    var messageIdentifierKey: String? = null

    @SerializedName("parentMessageDetails")
    var parentMessageDetails: ParentMessageDetails? = null

    @SerializedName("imageUrl")
    var imageUrl: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("description")
    var description: String? = null

    /**
     * Reads values in exactly the order writeToParcel writes them. Because deeplink and isDeleted
     * are not in the parcel, a copy made this way keeps their defaults.
     */
    constructor(parcel: Parcel) : this() {
        messageId = parcel.readString()
        messageText = parcel.readString()
        messageTime = parcel.readString()
        messageType = parcel.readInt()
        messageStatus = parcel.readInt()
        messageAttachmentType = parcel.readString()
        messageAttachmentLocalPath = parcel.readString()
        messageAttachmentUrl = parcel.readString()
        conversationId = parcel.readString()
        userName = parcel.readString()
        userImageUrl = parcel.readString()
        userId = parcel.readInt()
        messageIdentifierKey = parcel.readString()
        unreadState = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        parentMessageDetails = parcel.readParcelable(ParentMessageDetails::class.java.classLoader)
        imageUrl = parcel.readString()
        title = parcel.readString()
        description = parcel.readString()
    }

    /**
     * Returns "" when messageText is null or empty. Otherwise it returns the sender name, two
     * spaces, the time converted by DateUtils3.formatDate from currentFormat to targetFormat, then
     * " - " and the text. A null userName appears as "null" through the string template.
     */
    fun toCopyString(currentFormat: String, targetFormat: String): String {
        return if (!messageText.isNullOrEmpty()) {
            "$userName  ${DateUtils3.formatDate(messageTime, currentFormat, targetFormat)} - $messageText"
        } else {
            ""
        }
    }

    override fun toString(): String {
        return "MessageV2(_messageId=$messageId, messageText=$messageText, messageType=$messageType, messageAttachmentType=$messageAttachmentType, messageAttachmentUrl=$messageAttachmentUrl, _conversationId=$conversationId, userId=$userId, messageIdentifierKey=$messageIdentifierKey)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(messageId)
        parcel.writeString(messageText)
        parcel.writeString(messageTime)
        parcel.writeInt(messageType)
        parcel.writeInt(messageStatus)
        parcel.writeString(messageAttachmentType)
        parcel.writeString(messageAttachmentLocalPath)
        parcel.writeString(messageAttachmentUrl)
        parcel.writeString(conversationId)
        parcel.writeString(userName)
        parcel.writeString(userImageUrl)
        parcel.writeInt(userId)
        parcel.writeString(messageIdentifierKey)
        parcel.writeValue(unreadState)
        parcel.writeParcelable(parentMessageDetails, flags)
        parcel.writeString(imageUrl)
        parcel.writeString(title)
        parcel.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit a static CREATOR field on MessageV2, which is
     * where the Android Parcelable mechanism looks for its factory.
     */
    companion object CREATOR : Parcelable.Creator<MessageV2> {
        override fun createFromParcel(parcel: Parcel): MessageV2 {
            return MessageV2(parcel)
        }

        override fun newArray(size: Int): Array<MessageV2?> {
            return arrayOfNulls(size)
        }
    }
}
