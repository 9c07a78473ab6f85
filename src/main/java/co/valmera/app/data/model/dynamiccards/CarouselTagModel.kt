/*
 * Holds a small tag's text and three color strings. Gson fills them from the JSON keys text,
 * color, bgColor and bgTriangleColor, and the object moves between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel handle the four strings in the same order,
 * and CREATOR rebuilds instances from that stream.
 */
package co.valmera.app.data.model.dynamiccards

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CarouselTagModel() : Parcelable {
        @Expose
        @SerializedName("text")
        var heading: String? = null

        @Expose
        @SerializedName("color")
        var color: String? = null

        @Expose
        @SerializedName("bgColor")
        var bgColor: String? = null

        @Expose
        @SerializedName("bgTriangleColor")
        var bgTriangleColor: String? = null

        constructor(parcel: Parcel) : this() {
                // These reads must follow writeToParcel's order. A null string written there comes
                // back as null here.
                heading = parcel.readString()
                color = parcel.readString()
                bgColor = parcel.readString()
                bgTriangleColor = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(heading)
                parcel.writeString(color)
                parcel.writeString(bgColor)
                parcel.writeString(bgTriangleColor)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<CarouselTagModel> {
                override fun createFromParcel(parcel: Parcel): CarouselTagModel {
                        return CarouselTagModel(parcel)
                }

                override fun newArray(size: Int): Array<CarouselTagModel?> {
                        return arrayOfNulls(size)
                }
        }
}
