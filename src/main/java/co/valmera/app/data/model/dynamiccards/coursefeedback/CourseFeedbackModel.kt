/*
 * Describes one course-feedback card as Gson reads it from JSON, and lets it travel in an Android
 * Parcel. writeToParcel and the Parcel constructor walk the same seven fields in the same order,
 * with strings and nested CTAModel objects mixed together. A Parcel holds no field names, so any
 * reordering in one method must be copied to the other.
 */
package co.valmera.app.data.model.dynamiccards.coursefeedback

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.dynamiccards.CTAModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CourseFeedbackModel() : Parcelable {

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
    @SerializedName("heading1")
    var heading1: String? = null

    @Expose
    @SerializedName("subHeading")
    var subHeading: String? = null

    @Expose
    @SerializedName("imageUrl")
    var imageUrl: String? = null

    @Expose
    @SerializedName("cta")
    var cta: CTAModel? = null

    var selectedValue: Boolean = false

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        // CTAModel's class loader lets the nested object be rebuilt when it is unmarshalled. A
        // null written by writeParcelable comes back as null.
        viewAll = parcel.readParcelable(CTAModel::class.java.classLoader)
        heading = parcel.readString()
        heading1 = parcel.readString()
        subHeading = parcel.readString()
        imageUrl = parcel.readString()
        cta = parcel.readParcelable(CTAModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeParcelable(viewAll, flags)
        parcel.writeString(heading)
        parcel.writeString(heading1)
        parcel.writeString(subHeading)
        parcel.writeString(imageUrl)
        parcel.writeParcelable(cta, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CourseFeedbackModel> {
        override fun createFromParcel(parcel: Parcel): CourseFeedbackModel {
            return CourseFeedbackModel(parcel)
        }

        override fun newArray(size: Int): Array<CourseFeedbackModel?> {
            return arrayOfNulls(size)
        }
    }
}
