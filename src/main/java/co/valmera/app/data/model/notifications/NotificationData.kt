/*
 * Holds one notification as Gson maps it from the server's JSON, and carries it between screens as
 * a Parcelable. The parcel constructor and writeToParcel move the same twelve fields in the same
 * order, and the CREATOR companion rebuilds an instance from a parcel through that constructor.
 */
package co.valmera.app.data.model.notifications

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One notification of the notification inbox: a received one, or one the tutor sent or
 * scheduled (with its creator, creation time and recipients).
 */
class NotificationData() : Parcelable {

    @Expose
    @SerializedName("_id")
    var _id: String? = null

    @Expose
    @SerializedName("type")
    var type: String? = null

    @Expose
    @SerializedName("message")
    var message: String? = null

    @Expose
    @SerializedName("notificationDate")
    var notificationDate: String? = null

    @Expose
    @SerializedName("imageUrl")
    var imageUrl: String? = null

    @Expose
    @SerializedName("iconUrl")
    var iconUrl: String? = null

    /** 0 unread, 1 read. */
    @Expose
    @SerializedName("isRead")
    var isRead: Int = 0

    @Expose
    @SerializedName("ctaText")
    var ctaText: String? = null

    /** A DeeplinkModel as JSON text. */
    @Expose
    @SerializedName("deeplink")
    var deeplink: String? = null

    @Expose
    @SerializedName("tutorName")
    var tutorName: String? = null

    @Expose
    @SerializedName("createdAt")
    var createdAt: String? = null

    /** The recipients' names, comma-separated. */
    @Expose
    @SerializedName("recipients")
    var recipients: String? = null

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; a mismatch would shift
     * every later value, so a new field must go at the same position in both methods.
     */
    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        type = parcel.readString()
        message = parcel.readString()
        notificationDate = parcel.readString()
        imageUrl = parcel.readString()
        iconUrl = parcel.readString()
        // isRead is the one int among the strings, so it needs readInt here and writeInt there.
        isRead = parcel.readInt()
        ctaText = parcel.readString()
        deeplink = parcel.readString()
        tutorName = parcel.readString()
        createdAt = parcel.readString()
        recipients = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(_id)
        dest.writeString(type)
        dest.writeString(message)
        dest.writeString(notificationDate)
        dest.writeString(imageUrl)
        dest.writeString(iconUrl)
        dest.writeInt(isRead)
        dest.writeString(ctaText)
        dest.writeString(deeplink)
        dest.writeString(tutorName)
        dest.writeString(createdAt)
        dest.writeString(recipients)
    }

    /**
     * No file descriptors are written, so the contents flags are 0.
     */
    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field the Parcelable framework
     * looks up; newArray gives an array of nulls for it to fill.
     */
    companion object CREATOR : Parcelable.Creator<NotificationData> {
        override fun createFromParcel(parcel: Parcel) = NotificationData(parcel)
        override fun newArray(size: Int): Array<NotificationData?> = arrayOfNulls(size)
    }
}
