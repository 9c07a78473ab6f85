/*
 * Describes one recommended faculty entry that Gson parses from JSON, and can be written to and
 * rebuilt from a Parcel. All fields default to null and stay null when the JSON omits them.
 */
package co.valmera.app.data.model.videostore.overview.faculty

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RecommendedFacultyModel() : Parcelable {
    
    @Expose
    @SerializedName("id")
    var id: Int? = null

    
    @Expose
    @SerializedName("image")
    var image: String? = null

    
    @Expose
    @SerializedName("mobile")
    var mobile: String? = null

    
    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("email")
    var email: String? = null

    constructor(parcel: Parcel) : this() {
        // id goes through readValue and writeValue so a null id survives the round trip. The four
        // strings follow in the same order that writeToParcel writes them.
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        image = parcel.readString()
        mobile = parcel.readString()
        name = parcel.readString()
        email = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(image)
        parcel.writeString(mobile)
        parcel.writeString(name)
        parcel.writeString(email)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that Kotlin exposes it as the static CREATOR field, which
     * Android looks up to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<RecommendedFacultyModel> {
        override fun createFromParcel(parcel: Parcel): RecommendedFacultyModel {
            return RecommendedFacultyModel(parcel)
        }

        override fun newArray(size: Int): Array<RecommendedFacultyModel?> {
            return arrayOfNulls(size)
        }
    }
}
