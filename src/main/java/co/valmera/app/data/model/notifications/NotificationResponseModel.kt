/*
 * Wraps one NotificationResponse under the JSON key data and makes the wrapper Parcelable. It
 * encodes a presence flag followed by the nested response's own encoding.
 */
package co.valmera.app.data.model.notifications

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class NotificationResponseModel(
        @Expose
        @SerializedName("data")
        var notificationResponse: NotificationResponse? = null) : Parcelable {
    /**
     * A 0 flag gives null and reads nothing more; a 1 hands the Parcel to
     * NotificationResponse.CREATOR, which reads its list and both counts.
     */
    constructor(parcel: Parcel) : this(
            // presence flag, then the response itself
            if (parcel.readInt() == 0) null else NotificationResponse.CREATOR.createFromParcel(parcel)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val response = notificationResponse
        // presence flag, then the response itself
        if (response == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Writes the nested fields inline and stores no type name, so this must stay in step
            // with the constructor above.
            response.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotificationResponseModel> = object : Parcelable.Creator<NotificationResponseModel> {
            override fun createFromParcel(parcel: Parcel): NotificationResponseModel {
                return NotificationResponseModel(parcel)
            }

            override fun newArray(size: Int): Array<NotificationResponseModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
