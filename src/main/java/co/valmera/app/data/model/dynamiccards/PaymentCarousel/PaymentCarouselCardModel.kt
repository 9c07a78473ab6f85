/*
 * Describes a payment carousel card: a title, two CTA models and a list of listing items. Gson
 * fills it from JSON keys, and it is flattened into a Parcel for transfer. The Parcel constructor
 * reads title, viewAll, cta and items in exactly the order writeToParcel writes them, so a new
 * field must go at the same place in both.
 */
package co.valmera.app.data.model.dynamiccards.PaymentCarousel

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.dynamiccards.CTAModel
import co.valmera.app.data.model.dynamiccards.ListingWithoutFilter.ListingWithoutFilterItemModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PaymentCarouselCardModel() : Parcelable {

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("viewAll")
    var viewAll: CTAModel? = null

    @Expose
    @SerializedName("cta")
    var cta: CTAModel? = null

    /**
     * Starts as an empty list, but a JSON null or a parcelled null list leaves it null, so readers
     * must handle both.
     */
    @Expose
    @SerializedName("items")
    var items: ArrayList<ListingWithoutFilterItemModel>? = ArrayList()

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        viewAll = parcel.readParcelable(CTAModel::class.java.classLoader)
        cta = parcel.readParcelable(CTAModel::class.java.classLoader)
        // writeTypedList of a null list writes a length of -1, which makes createTypedArrayList
        // return null rather than an empty list.
        items = parcel.createTypedArrayList(ListingWithoutFilterItemModel.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeParcelable(viewAll, flags)
        parcel.writeParcelable(cta, flags)
        parcel.writeTypedList(items)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentCarouselCardModel> {
        override fun createFromParcel(parcel: Parcel): PaymentCarouselCardModel {
            return PaymentCarouselCardModel(parcel)
        }

        override fun newArray(size: Int): Array<PaymentCarouselCardModel?> {
            return arrayOfNulls(size)
        }
    }
}
