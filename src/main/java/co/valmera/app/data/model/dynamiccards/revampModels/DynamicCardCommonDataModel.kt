/*
 * Holds one dynamic card section that Gson fills from the JSON keys named in @SerializedName, and
 * carries it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * copy the fields one by one in a single fixed order, and CREATOR rebuilds instances from that
 * stream. equals and hashCode cover the same sixteen fields, including the nested CTAModel and
 * CardResponseModel values, so two instances match only when all of that content matches.
 */
package co.valmera.app.data.model.dynamiccards.revampModels

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.dynamiccards.CTAModel
import co.valmera.app.data.model.dynamiccards.CardResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DynamicCardCommonDataModel() : Parcelable {
    /**
     * writeToParcel does not write this field, so it is null after a parcel round trip.
     */
    @SerializedName("contentType")
    @Expose
    var contentType: String? = null

    /**
     * Stays -1 when the JSON has no such key. It can still become null, because the parcel read
     * returns null when null was written.
     */
    @SerializedName("cardUniqueId")
    @Expose
    var cardUniqueId: Int? = -1

    /**
     * Starts as an empty list, not null. The parcel does not carry it, so a rebuilt copy always
     * holds this empty list, whatever the source held.
     */
    @SerializedName("cards")
    @Expose
    var cards: ArrayList<CardResponseModel>? = ArrayList()

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("color")
    @Expose
    var color: String? = null

    @SerializedName("bgColor")
    var bgColor: String? = null

    @SerializedName("viewAll")
    @Expose
    var viewAll: CTAModel? = null

    @SerializedName("heading")
    @Expose
    var heading: String?= null

    @SerializedName("headingColor")
    @Expose
    var headingColor: String? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("descriptionColor")
    @Expose
    var descriptionColor: String? = null

    @SerializedName("bgImage")
    @Expose
    var bgImage: String? = null

    @SerializedName("cta")
    @Expose
    var cta: CTAModel? = null

    @SerializedName("imageUrl")
    @Expose
    var imageUrl: String? = null

    @SerializedName("viewAllBottom")
    @Expose
    var viewAllBottom: CTAModel? = null

    @SerializedName("card")
    @Expose
    var card: CardResponseModel? = null

    /**
     * Parcel keeps no field names, so these reads must follow writeToParcel exactly. Any field
     * added or moved must change both methods in step, or every later read gets the wrong value.
     */
    constructor(parcel: Parcel) : this() {
        // readValue returns the boxed Int or null, matching writeValue. The as? Int cast gives
        // null rather than throwing if the value stored there was of another type.
        cardUniqueId = parcel.readValue(Int::class.java.classLoader) as? Int
        title = parcel.readString()
        color = parcel.readString()
        bgColor = parcel.readString()
        // readParcelable uses this class loader to find the nested type's CREATOR. A null that
        // writeParcelable wrote reads back as null.
        viewAll = parcel.readParcelable(CTAModel::class.java.classLoader)
        heading = parcel.readString()
        headingColor = parcel.readString()
        description = parcel.readString()
        descriptionColor = parcel.readString()
        bgImage = parcel.readString()
        cta = parcel.readParcelable(CTAModel::class.java.classLoader)
        imageUrl = parcel.readString()
        viewAllBottom = parcel.readParcelable(CTAModel::class.java.classLoader)
        card = parcel.readParcelable(CardResponseModel::class.java.classLoader)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Requires the exact same class, so a subclass instance never equals this one. A null
        // other also fails here, because null?.javaClass is null.
        if (javaClass != other?.javaClass) {
            return false
        }
        other as DynamicCardCommonDataModel
        if (cardUniqueId != other.cardUniqueId) return false
        if (title != other.title) return false
        if (color != other.color) return false
        if (bgColor != other.bgColor) return false
        if (viewAll != other.viewAll) return false
        if (heading != other.heading) return false
        if (headingColor != other.headingColor) return false
        if (description != other.description) return false
        if (descriptionColor != other.descriptionColor) return false
        if (bgImage != other.bgImage) return false
        if (cta != other.cta) return false
        if (imageUrl != other.imageUrl) return false
        if (contentType != other.contentType) return false
        if (viewAllBottom != other.viewAllBottom) return false
        if (card != other.card) return false
        // Lists of different length, or a null list against a non-null one, compare unequal;
        // otherwise each index is checked.
        if (this.cards?.size != other.cards?.size) return false
        // forEachIndexed is inline, so this return false leaves equals itself, not just the
        // lambda. getOrNull cannot throw, and the size check above has already made both lengths
        // equal.
        this.cards?.forEachIndexed { index, cardResponseModel ->
            if (cardResponseModel != other.cards?.getOrNull(index)) return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Folds the fields with the usual multiply-by-31 step, and a null field adds 0. Example:
        // cardUniqueId 2 and title "a" (hash 97) give 31*2+97 = 159 before color is added. Int
        // overflow wraps around and only changes the hash value.
        var result = cardUniqueId ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (color?.hashCode() ?: 0)
        result = 31 * result + (bgColor?.hashCode() ?: 0)
        result = 31 * result + (viewAll?.hashCode() ?: 0)
        result = 31 * result + (heading?.hashCode() ?: 0)
        result = 31 * result + (headingColor?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (descriptionColor?.hashCode() ?: 0)
        result = 31 * result + (bgImage?.hashCode() ?: 0)
        result = 31 * result + (cta?.hashCode() ?: 0)
        // ArrayList.hashCode is built from its elements in order, which fits the index-by-index
        // check in equals.
        result = 31 * result + (cards?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (contentType?.hashCode() ?: 0)
        result = 31 * result + (viewAllBottom?.hashCode() ?: 0)
        result = 31 * result + (card?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue tags the value with its type, so both null and an Int survive the round trip.
        parcel.writeValue(cardUniqueId)
        parcel.writeString(title)
        parcel.writeString(color)
        parcel.writeString(bgColor)
        parcel.writeParcelable(viewAll, flags)
        parcel.writeString(heading)
        parcel.writeString(headingColor)
        parcel.writeString(description)
        parcel.writeString(descriptionColor)
        parcel.writeString(bgImage)
        parcel.writeParcelable(cta, flags)
        parcel.writeString(imageUrl)
        parcel.writeParcelable(viewAllBottom, flags)
        parcel.writeParcelable(card, flags)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class a static CREATOR field, which Android looks up
     * by that name to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<DynamicCardCommonDataModel> {
        override fun createFromParcel(parcel: Parcel): DynamicCardCommonDataModel {
            return DynamicCardCommonDataModel(parcel)
        }

        override fun newArray(size: Int): Array<DynamicCardCommonDataModel?> {
            return arrayOfNulls(size)
        }
    }


}
