/*
 * Describes a games listing card. Gson fills its heading texts, the view-all action and a list of
 * GamesData entries from JSON. The Parcel constructor reads fields in the same order writeToParcel
 * writes them, and both methods must keep that order.
 */
package co.valmera.app.data.model.dynamiccards.gamesListing

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.dynamiccards.CTAModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GamesModel() : Parcelable {

    @Expose
    @SerializedName("lists")
    var contents: ArrayList<GamesData>? = arrayListOf()

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("viewAll")
    var viewAll: CTAModel? = null

    @Expose
    @SerializedName("heading")
    var heading: String? = null

    @Expose
    @SerializedName("subHeading")
    var subHeading: String? = null


    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        viewAll = parcel.readParcelable(CTAModel::class.java.classLoader)
        heading = parcel.readString()
        subHeading = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeParcelable(viewAll, flags)
        parcel.writeString(heading)
        parcel.writeString(subHeading)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * One game entry. Its JSON keys differ from its property names: "heading" fills title and
     * "imageUrl" fills icon. Renaming a property leaves the mapping intact, but changing a key
     * breaks it.
     */
    class GamesData {

        @Expose
        @SerializedName("cta")
        var cta: CTAModel? = null

        @Expose
        @SerializedName("heading")
        var title: String? = null

        @Expose
        @SerializedName("description")
        var description: String? = null

        @Expose
        @SerializedName("imageUrl")
        var icon: String? = null
    }

    companion object CREATOR : Parcelable.Creator<GamesModel> {
        override fun createFromParcel(parcel: Parcel): GamesModel {
            return GamesModel(parcel)
        }

        override fun newArray(size: Int): Array<GamesModel?> {
            return arrayOfNulls(size)
        }
    }
}
