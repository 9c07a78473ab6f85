/*
 * Describes one faculty entry filled by Gson, with an id, two integer flags and text for mobile,
 * name and image, and carries it through a Parcel. The nullable integers go through writeValue and
 * readValue, so a null survives the round trip. The strings use writeString and readString, which
 * accept null too.
 */
package co.valmera.app.data.model.videostore.overview.faculty

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FacultiesInfoModel() : Parcelable {
    @Expose
    @SerializedName("id")
    var id: Int? = null

    @Expose
    @SerializedName("isActive")
    var isActive: Int? = null

    @Expose
    @SerializedName("canDelete")
    var canDelete: Int? = null

    @Expose
    @SerializedName("mobile")
    var mobile: String? = null

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("image")
    var image: String? = null

    constructor(parcel: Parcel) : this() {
        // readValue returns a boxed Integer or null; the safe cast yields null for any other type
        // instead of throwing.
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        isActive = parcel.readValue(Int::class.java.classLoader) as? Int
        canDelete = parcel.readValue(Int::class.java.classLoader) as? Int
        mobile = parcel.readString()
        name = parcel.readString()
        image = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue tags each value with its type, so id, isActive and canDelete must be read
        // back in this same order.
        parcel.writeValue(id)
        parcel.writeValue(isActive)
        parcel.writeValue(canDelete)
        parcel.writeString(mobile)
        parcel.writeString(name)
        parcel.writeString(image)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FacultiesInfoModel> {
        override fun createFromParcel(parcel: Parcel): FacultiesInfoModel {
            return FacultiesInfoModel(parcel)
        }

        override fun newArray(size: Int): Array<FacultiesInfoModel?> {
            return arrayOfNulls(size)
        }
    }
}
