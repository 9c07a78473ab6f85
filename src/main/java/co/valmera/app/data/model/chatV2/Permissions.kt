/*
 * Holds a set of permission and state flags as Ints, read from JSON by Gson and passed between
 * Android components as a Parcel. The Parcel form is fourteen ints in declaration order.
 * writeToParcel writes them, and the secondary constructor, which CREATOR calls, reads them back
 * in the same order.
 */
package co.valmera.app.data.model.chatV2

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson can use this no-argument constructor, so a key missing from the JSON leaves its field at
 * -1.
 */
class Permissions() : Parcelable {

    @Expose
    @SerializedName("id")
    var id: Int = -1

    @Expose
    @SerializedName("isAdmin")
    var isAdmin  : Int = -1

    @Expose
    @SerializedName("isMute")
    var isMute  : Int = -1

    @Expose
    @SerializedName("canMute")
    var canMute  : Int = -1

    @Expose
    @SerializedName("canDeleteMembers")
    var canDeleteMembers  : Int = -1

    @Expose
    @SerializedName("canAddMembers")
    var canAddMembers  : Int = -1

    @Expose
    @SerializedName("canReply")
    var canReply  : Int = -1

    @Expose
    @SerializedName("canTurnOffReply")
    var canTurnOffReply  : Int = -1

    @Expose
    @SerializedName("canDeleteChat")
    var canDeleteChat  : Int = -1

    @Expose
    @SerializedName("canDeleteMessage")
    var canDeleteMessage  : Int = -1

    @Expose
    @SerializedName("canLeave")
    var canLeave  : Int = -1

    @Expose
    @SerializedName("isActive")
    var isActive  : Int = -1

    @Expose
    @SerializedName("canClearChat")
    var canClearChat  : Int = -1

    @SerializedName("canPinChat")
    var canPinChat  : Int = -1

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(isAdmin)
        parcel.writeInt(isMute)
        parcel.writeInt(canMute)
        parcel.writeInt(canDeleteMembers)
        parcel.writeInt(canAddMembers)
        parcel.writeInt(canReply)
        parcel.writeInt(canTurnOffReply)
        parcel.writeInt(canDeleteChat)
        parcel.writeInt(canDeleteMessage)
        parcel.writeInt(canLeave)
        parcel.writeInt(isActive)
        parcel.writeInt(canClearChat)
        parcel.writeInt(canPinChat)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Permissions> {
        override fun createFromParcel(parcel: Parcel): Permissions {
            return Permissions(parcel)
        }

        override fun newArray(size: Int): Array<Permissions?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Calls this() first so the defaults are set, then overwrites every field. Adding a field
     * means adding it here and in writeToParcel at the same position; otherwise every later value
     * shifts.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        isAdmin = parcel.readInt()
        isMute = parcel.readInt()
        canMute = parcel.readInt()
        canDeleteMembers = parcel.readInt()
        canAddMembers = parcel.readInt()
        canReply = parcel.readInt()
        canTurnOffReply = parcel.readInt()
        canDeleteChat = parcel.readInt()
        canDeleteMessage = parcel.readInt()
        canLeave = parcel.readInt()
        isActive = parcel.readInt()
        canClearChat = parcel.readInt()
        canPinChat = parcel.readInt()
    }

}
