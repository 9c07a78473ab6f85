/*
 * Holds a category response made of status, nested data and message, with hand-written parcelling
 * that marks whether data exists.
 */
package co.valmera.app.data.model.dynamiccards.courseIn

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CategoryDataModel(
    @SerializedName("status") val status: String? = null,

    @SerializedName("data") val data: Data? = null,

    @SerializedName("message") val message: String? = null

): Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, parcelType: Int) {
        parcel.writeString(status)
        // Presence flag followed by the nested data
        val data = this.data
        // When data is null the parcel holds the status string, the int 0 and the message.
        // Otherwise it holds 1, with the nested fields between the two strings.
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, parcelType)
        }
        parcel.writeString(message)
    }

    companion object CREATOR : Parcelable.Creator<CategoryDataModel> {
        override fun createFromParcel(parcel: Parcel): CategoryDataModel {
            // Kotlin evaluates arguments left to right, so the flag is read just before Data's
            // fields, matching the write order.
            return CategoryDataModel(
                parcel.readString(),
                if (parcel.readInt() == 0) null else Data.CREATOR.createFromParcel(parcel),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CategoryDataModel?> = arrayOfNulls(size)
    }

}
