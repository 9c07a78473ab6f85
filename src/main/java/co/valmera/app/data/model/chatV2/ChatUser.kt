/*
 * Chat participant filled by Gson and shown in selectable lists through Selectable. The selection
 * flag is local state with no JSON name. writeToParcel and describeContents are overrides, so
 * Selectable declares them, and the Parcel constructor with the CREATOR companion rebuilds a user.
 * The fields must be read in the same order they are written.
 */
package co.valmera.app.data.model.chatV2

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.ui.base.Selectable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ChatUser() : Selectable, Serializable {
    /**
     * Defaults to -1 when JSON omits it. setItemId overwrites it from a string.
     */
    @Expose
    @SerializedName("userId")
    var userId: Int = -1

    @Expose
    @SerializedName("imageUrl")
    var imageUrl: String? =
        "https://avatar-host.example/wp-content/uploads/2019/01/yorum-icon-avatar-300x300.png"

    @Expose
    @SerializedName("userType")
    var userType: Int = -1

    @Expose
    @SerializedName("subName")
    var subName: String? = ""

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("label")
    var label: String? = null

    @Expose
    @SerializedName("_conversationId")
    var conversationId: String? = null

    @Expose
    @SerializedName("permissions")
    var permissions: Permissions? = null

    @Expose
    @SerializedName("isAdded")
    var isAdded: Boolean = false

    /**
     * UI selection state, read and set only through the Selectable methods. It is written to the
     * Parcel as the last byte.
     */
    private var selected: Boolean = false


    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering one side shifts
     * every later value into the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        userId = parcel.readInt()
        name = parcel.readString()
        imageUrl = parcel.readString()
        label = parcel.readString()
        userType = parcel.readInt()
        conversationId = parcel.readString()
        subName = parcel.readString()
        // Uses the Permissions class loader so the nested Parcelable can be rebuilt.
        permissions = parcel.readParcelable(Permissions::class.java.classLoader)
        // Booleans travel as single bytes, and any nonzero byte reads as true.
        isAdded = parcel.readByte() != 0.toByte()
        selected = parcel.readByte() != 0.toByte()
    }

    /**
     * Gives the numeric id as a string for Selectable, so userId 42 returns "42".
     */
    override fun getItemId(): String {
        return userId.toString()
    }

    override fun getItemName(): String? {
        return name
    }

    override fun isSelected(): Boolean {
        return selected
    }

    override fun setIsSelected(isSelected: Boolean) {
        this.selected = isSelected
    }

    /**
     * Parses with toInt, so a non-numeric string such as "abc" throws NumberFormatException and
     * leaves userId unchanged.
     */
    fun setItemId(itemId: String) {
        this.userId = itemId.toInt()
    }

    /**
     * Writes the id, name, imageUrl, label, type, conversationId, subName, permissions, isAdded
     * and selected, in that order, matching the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(userId)
        parcel.writeString(name)
        parcel.writeString(imageUrl)
        parcel.writeString(label)
        parcel.writeInt(userType)
        parcel.writeString(conversationId)
        parcel.writeString(subName)
        parcel.writeParcelable(permissions, flags)
        // Booleans are written as 1 or 0, the form the constructor decodes.
        parcel.writeByte(if (isAdded) 1 else 0)
        parcel.writeByte(if (selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatUser> {
        override fun createFromParcel(parcel: Parcel): ChatUser {
            return ChatUser(parcel)
        }

        override fun newArray(size: Int): Array<ChatUser?> {
            return arrayOfNulls(size)
        }
    }
}
