/*
 * Describes one chat conversation that Gson fills from JSON and that can be passed between Android
 * components as a Parcelable. The parcel constructor reads values in exactly the order
 * writeToParcel writes them, and the nested last-message, permissions and pinned-message objects
 * are parceled in place. Only part of the state crosses a parcel: expiresAt, isTyping,
 * whoIsTyping, expiresAtText, expiryText, expiryIconUrl and content are never written, so a copy
 * rebuilt from a parcel has their defaults.
 */
package co.valmera.app.data.model.chatV2

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import utils.AppConstants

class Conversation() : Parcelable {
    @SerializedName("_conversationId")
    @Expose
    var conversationId: String? = null

    @SerializedName("conversationName")
    @Expose
    var conversationName: String? = null

    @SerializedName("conversationLabel")
    @Expose
    var conversationLabel: String? = null

    /**
     * The -1 default stays when the JSON has no such key, because Gson builds the object through
     * the no-argument constructor, which runs these initializers.
     */
    @SerializedName("conversationSource")
    @Expose
    var conversationSource: Int = -1

    @SerializedName("conversationImage")
    @Expose
    var conversationImage: String? = null

    @SerializedName("conversationType")
    @Expose
    var conversationType: Int = -1

    @SerializedName("unreadMessageCount")
    @Expose
    var unreadMessageCount: Int = -1

    /**
     * Read from the JSON key isReplyTurnedOff, although the property is named turnOffReplyStatus.
     */
    @SerializedName("isReplyTurnedOff")
    @Expose
    var turnOffReplyStatus: Int = -1

    @SerializedName("isOnline")
    @Expose
    var isOnline: Int = AppConstants.YesNo.NO.value

    @SerializedName("expiresAt")
    @Expose
    var expiresAt: String? = null

    /**
     * Carries no annotations and is left out of the parcel, so a rebuilt copy always has false
     * here and null in whoIsTyping.
     */
    var isTyping: Boolean? = false

    var whoIsTyping : String? = null

    @SerializedName("expiresAtText")
    @Expose
    var expiresAtText: String? = null

    @SerializedName("expiryText")
    @Expose
    var expiryText: String? = null

    @SerializedName("expiryIconUrl")
    @Expose
    var expiryIconUrl: String? = null

    @SerializedName("content")
    @Expose
    var content: Content? = null

    @SerializedName("lastMessageDetails")
    @Expose
    var lastMessageDetails: LastMessageDetails? = null

    @SerializedName("permissions")
    @Expose
    var permissions: Permissions? = null

    @SerializedName("orgCustomMessagesCount")
    @Expose
    var orgCustomMessagesCount: Int = 0

    @SerializedName("pinnedMessageDetails")
    var pinnedMessageDetails: PinnedMessageDetails? = null

    @SerializedName("isNewRepliedMessage")
    var isNewRepliedMessage: Int = 0

    /**
     * Any field added to or moved in writeToParcel must be added or moved here in the same place,
     * or every later read picks up the wrong value.
     */
    constructor(parcel: Parcel) : this() {
        conversationId = parcel.readString()
        conversationName = parcel.readString()
        conversationLabel = parcel.readString()
        conversationSource = parcel.readInt()
        conversationImage = parcel.readString()
        conversationType = parcel.readInt()
        unreadMessageCount = parcel.readInt()
        turnOffReplyStatus = parcel.readInt()
        isOnline = parcel.readInt()
        lastMessageDetails = parcel.readParcelable(LastMessageDetails::class.java.classLoader)
        permissions = parcel.readParcelable(Permissions::class.java.classLoader)
        orgCustomMessagesCount = parcel.readInt()
        pinnedMessageDetails = parcel.readParcelable(PinnedMessageDetails::class.java.classLoader)
        isNewRepliedMessage = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(conversationId)
        parcel.writeString(conversationName)
        parcel.writeString(conversationLabel)
        parcel.writeInt(conversationSource)
        parcel.writeString(conversationImage)
        parcel.writeInt(conversationType)
        parcel.writeInt(unreadMessageCount)
        parcel.writeInt(turnOffReplyStatus)
        parcel.writeInt(isOnline)
        parcel.writeParcelable(lastMessageDetails, flags)
        parcel.writeParcelable(permissions, flags)
        parcel.writeInt(orgCustomMessagesCount)
        parcel.writeParcelable(pinnedMessageDetails, flags)
        parcel.writeInt(isNewRepliedMessage)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Android looks
     * up to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<Conversation> {
        override fun createFromParcel(parcel: Parcel): Conversation {
            return Conversation(parcel)
        }

        override fun newArray(size: Int): Array<Conversation?> {
            return arrayOfNulls(size)
        }
    }


}
