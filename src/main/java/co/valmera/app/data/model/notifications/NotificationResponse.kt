/*
 * Holds a page of notifications together with unread and scheduled counts, mapped from JSON by
 * Gson and made Parcelable so it can travel in a Parcel. The Parcel constructor must read fields
 * in exactly the order writeToParcel writes them: presence flag, list size, each item,
 * unreadCount, then scheduledCount.
 */
package co.valmera.app.data.model.notifications

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class NotificationResponse(@Expose
                                @SerializedName("notificationsData")
                                var notificationResponseList: ArrayList<NotificationData>? = null,
                                @Expose
                                @SerializedName("unreadCount")
                                var unreadCount: Int = -1,
                                @Expose
                                @SerializedName("scheduledCount")
                                var scheduledCount: Int = -1) : Parcelable {
    /**
     * For a two-item list the Parcel holds 1, 2, item, item, unread, scheduled; a leading 0 means
     * no list and no size, so the next two ints are the counts.
     */
    constructor(parcel: Parcel) : this(
            // presence flag, then the size and the items
            if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                val list = ArrayList<NotificationData>(size)
                for (index in 0 until size) {
                    // Each item is decoded in place by NotificationData's CREATOR, which must
                    // consume exactly the bytes its writeToParcel produced, or the counts that
                    // follow are misread.
                    list.add(NotificationData.CREATOR.createFromParcel(parcel))
                }
                list
            },
            parcel.readInt(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val list = notificationResponseList
        // presence flag, then the size and the items
        if (list == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            for (data in list) {
                // Items are written inline rather than through writeParcelable, so no class name
                // is stored and the reader has to know the type.
                data.writeToParcel(parcel, flags)
            }
        }
        parcel.writeInt(unreadCount)
        parcel.writeInt(scheduledCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotificationResponse> = object : Parcelable.Creator<NotificationResponse> {
            override fun createFromParcel(parcel: Parcel): NotificationResponse {
                return NotificationResponse(parcel)
            }

            override fun newArray(size: Int): Array<NotificationResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
