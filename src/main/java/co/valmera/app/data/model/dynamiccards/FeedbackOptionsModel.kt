/*
 * Holds one selectable feedback option with text, color, id and url from JSON, plus a local
 * isSelected flag. The Parcel constructor and writeToParcel move the four strings in the same
 * order, and CREATOR rebuilds instances from a Parcel.
 */
package co.valmera.app.data.model.dynamiccards

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FeedbackOptionsModel() : Parcelable {
        var isSelected: Boolean = false

        @Expose
        @SerializedName("text")
        var text: String? = null

        @Expose
        @SerializedName("color")
        var color: String? = null

        @Expose
        @SerializedName("id")
        var id: String? = null

        @Expose
        @SerializedName("url")
        var url: String? = null

        constructor(parcel: Parcel) : this() {
                // Reads text, color, id and url in writeToParcel's order. All four are strings, so
                // a mismatch swaps values rather than failing.
                text = parcel.readString()
                color = parcel.readString()
                id = parcel.readString()
                url = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(text)
                parcel.writeString(color)
                parcel.writeString(id)
                parcel.writeString(url)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<FeedbackOptionsModel> {
                override fun createFromParcel(parcel: Parcel): FeedbackOptionsModel {
                        return FeedbackOptionsModel(parcel)
                }

                override fun newArray(size: Int): Array<FeedbackOptionsModel?> {
                        return arrayOfNulls(size)
                }
        }
}
