/*
 * Holds the data for a course-purchase section: a title, a view-all call to action, heading and
 * description text with their colors, a background image and a list of cards. Gson fills it from
 * the JSON keys named in @SerializedName. writeToParcel and the Parcel constructor move the same
 * eight fields in one fixed order, and CREATOR builds each copy through that constructor.
 */
package co.valmera.app.data.model.dynamiccards.purchaseCourse

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.dynamiccards.CTAModel
import co.valmera.app.data.model.dynamiccards.CardResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PurchaseCourseDataModel() : Parcelable {
    @Expose
    @SerializedName(value = "title")
    var title:String? = null

    @Expose
    @SerializedName(value = "viewAll")
    var viewAll:CTAModel? = null

    @Expose
    @SerializedName(value = "heading")
    var heading:String? = null

    @Expose
    @SerializedName(value = "headingColor")
    var headingColor:String? = null

    @Expose
    @SerializedName(value = "description")
    var description:String? = null

    @Expose
    @SerializedName(value = "descriptionColor")
    var descriptionColor:String? = null

    @Expose
    @SerializedName(value = "bgImage")
    var bgImage:String? = null

    @Expose
    @SerializedName(value = "cards")
    var cards:ArrayList<CardResponseModel>? = arrayListOf()

    /**
     * Any field added or reordered here must be changed in the Parcel constructor in the same
     * place. Otherwise every later read is misaligned.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeParcelable(viewAll, flags)
        parcel.writeString(heading)
        parcel.writeString(headingColor)
        parcel.writeString(description)
        parcel.writeString(descriptionColor)
        parcel.writeString(bgImage)
        // writeTypedList writes -1 for a null list. Otherwise it writes the size and then each
        // card with a presence flag. createTypedArrayList reads that layout back and returns null
        // for -1, so a null cards list survives the round trip.
        parcel.writeTypedList(cards)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PurchaseCourseDataModel> {
        override fun createFromParcel(parcel: Parcel): PurchaseCourseDataModel {
            return PurchaseCourseDataModel(parcel)
        }

        override fun newArray(size: Int): Array<PurchaseCourseDataModel?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        viewAll = parcel.readParcelable(CTAModel::class.java.classLoader)
        heading = parcel.readString()
        headingColor = parcel.readString()
        description = parcel.readString()
        descriptionColor = parcel.readString()
        bgImage = parcel.readString()
        // Reading needs CardResponseModel.CREATOR, so each card must be the same type that
        // writeTypedList wrote.
        cards = parcel.createTypedArrayList(CardResponseModel.CREATOR)
    }
}
