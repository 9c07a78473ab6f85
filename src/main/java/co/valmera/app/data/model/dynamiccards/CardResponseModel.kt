/*
 * Describes one dynamic card as delivered in JSON. It holds texts with their colours, two CTAs
 * plus a view-all CTA, seven emblem slots, schedule strings, footers, a three-dot menu and tags.
 * Gson maps each property by its key. The Parcel constructor and writeToParcel walk the properties
 * in one shared order, so the card can be put into a Bundle or Intent. Nested CTAModel,
 * EmblemModel, FooterResponseModel and DeeplinkModel values travel as their own Parcelables, and
 * the two lists travel as typed lists.
 */
package co.valmera.app.data.model.dynamiccards

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class CardResponseModel() : Parcelable {
    /**
     * This stays -1 when the key is absent, because Gson keeps the defaults of the no-argument
     * constructor.
     */
    @SerializedName("refreshFlag")
    @Expose
    var refreshFlag: Int = -1

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("titleColor")
    @Expose
    var titleColor: String? = null

    @SerializedName("viewAll")
    @Expose
    var viewAll: CTAModel? = null

    @SerializedName("image")
    @Expose
    var image: String? = null

    @SerializedName("heading")
    @Expose
    var heading: String? = null

    @SerializedName("color")
    @Expose
    var color: String? = null

    @SerializedName("subHeading")
    @Expose
    var subHeading: String? = null

    @SerializedName("subHeadingIcon")
    @Expose
    var subHeadingIcon: String? = null

    @SerializedName("imageUrl")
    @Expose
    var imageUrl: String? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("emblemBgColor")
    @Expose
    var emblemBgColor: String? = null

    @SerializedName("cta")
    @Expose
    var cta: CTAModel? = null

    @SerializedName("cta2")
    @Expose
    var cta2: CTAModel? = null

    /**
     * This is the first of seven separate emblem slots. Each slot maps to its own key and is
     * parcelled on its own, in the order emblem, then emblem1 through emblem6.
     */
    @SerializedName("emblem")
    @Expose
    var emblem: EmblemModel? = null

    @SerializedName("emblem1")
    @Expose
    var emblem1: EmblemModel? = null

    @SerializedName("emblem2")
    @Expose
    var emblem2: EmblemModel? = null

    @SerializedName("emblem3")
    @Expose
    var emblem3: EmblemModel? = null

    @SerializedName("emblem4")
    @Expose
    var emblem4: EmblemModel? = null

    @SerializedName("emblem5")
    @Expose
    var emblem5: EmblemModel? = null

    @SerializedName("emblem6")
    @Expose
    var emblem6: EmblemModel? = null

    @SerializedName("statusText")
    @Expose
    var statusText: String? = null

    @SerializedName("statusType")
    @Expose
    var statusType: String? = null

    /**
     * The start and end dates and times are kept as the raw strings from the JSON, and this class
     * does no parsing of them.
     */
    @SerializedName("startDate")
    @Expose
    var startDate: String? = null

    @SerializedName("startTime")
    @Expose
    var startTime: String? = null

    @SerializedName("endDate")
    @Expose
    var endDate: String? = null

    @SerializedName("endTime")
    @Expose
    var endTime: String? = null

    @SerializedName("deeplink")
    @Expose
    var deeplink: DeeplinkModel? = null

    @SerializedName("footer")
    @Expose
    var footer: FooterResponseModel? = null

    @SerializedName("footer1")
    @Expose
    var footer1: FooterResponseModel? = null

    @SerializedName("footer2")
    @Expose
    var footer2: FooterResponseModel? = null

    @SerializedName("headingColor")
    @Expose
    var headingColor: String? = null

    /**
     * This starts as an empty list, but a JSON null for threeDotMenu replaces it with null, so
     * callers may see either.
     */
    @SerializedName("threeDotMenu")
    @Expose
    var threeDotMenu: ArrayList<CTAModel>? = ArrayList()

    @SerializedName("descriptionColor")
    @Expose
    var descriptionColor: String? = null

    @SerializedName("descriptionIcon")
    @Expose
    var descriptionIcon: String? = null

    /**
     * This is read from the "tags" key even though the property is named tagsArray.
     */
    @SerializedName("tags")
    @Expose
    var tagsArray: ArrayList<EmblemModel>? = null

    @SerializedName("text")
    @Expose
    var text: String? = null

    @SerializedName(value = "isSelected")
    var isSelected: Int = -1

    /**
     * Each read mirrors the write at the same position in writeToParcel. The Parcel is a plain
     * stream, so one missing or extra read misaligns every value after it.
     */
    constructor(parcel: Parcel) : this() {
        refreshFlag = parcel.readInt()
        title = parcel.readString()
        titleColor = parcel.readString()
        viewAll = parcel.readParcelable(CTAModel::class.java.classLoader)
        image = parcel.readString()
        heading = parcel.readString()
        color = parcel.readString()
        subHeading = parcel.readString()
        subHeadingIcon = parcel.readString()
        imageUrl = parcel.readString()
        description = parcel.readString()
        emblemBgColor = parcel.readString()
        cta = parcel.readParcelable(CTAModel::class.java.classLoader)
        cta2 = parcel.readParcelable(CTAModel::class.java.classLoader)
        emblem = parcel.readParcelable(EmblemModel::class.java.classLoader)
        emblem1 = parcel.readParcelable(EmblemModel::class.java.classLoader)
        emblem2 = parcel.readParcelable(EmblemModel::class.java.classLoader)
        emblem3 = parcel.readParcelable(EmblemModel::class.java.classLoader)
        emblem4 = parcel.readParcelable(EmblemModel::class.java.classLoader)
        emblem5 = parcel.readParcelable(EmblemModel::class.java.classLoader)
        emblem6 = parcel.readParcelable(EmblemModel::class.java.classLoader)
        statusText = parcel.readString()
        statusType = parcel.readString()
        startDate = parcel.readString()
        startTime = parcel.readString()
        endDate = parcel.readString()
        endTime = parcel.readString()
        deeplink = parcel.readParcelable(DeeplinkModel::class.java.classLoader)
        footer = parcel.readParcelable(FooterResponseModel::class.java.classLoader)
        // createTypedArrayList returns null when writeTypedList was given null. Otherwise it
        // builds each CTAModel through CTAModel.CREATOR.
        threeDotMenu = parcel.createTypedArrayList(CTAModel.CREATOR)
        tagsArray = parcel.createTypedArrayList(EmblemModel.CREATOR)
        text = parcel.readString()
        isSelected = parcel.readInt()
    }

    /**
     * Ints, strings, nested Parcelables and typed lists are written in the exact order in which
     * the Parcel constructor reads them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(refreshFlag)
        parcel.writeString(title)
        parcel.writeString(titleColor)
        parcel.writeParcelable(viewAll, flags)
        parcel.writeString(image)
        parcel.writeString(heading)
        parcel.writeString(color)
        parcel.writeString(subHeading)
        parcel.writeString(subHeadingIcon)
        parcel.writeString(imageUrl)
        parcel.writeString(description)
        parcel.writeString(emblemBgColor)
        parcel.writeParcelable(cta, flags)
        parcel.writeParcelable(cta2, flags)
        parcel.writeParcelable(emblem, flags)
        parcel.writeParcelable(emblem1, flags)
        parcel.writeParcelable(emblem2, flags)
        parcel.writeParcelable(emblem3, flags)
        parcel.writeParcelable(emblem4, flags)
        parcel.writeParcelable(emblem5, flags)
        parcel.writeParcelable(emblem6, flags)
        parcel.writeString(statusText)
        parcel.writeString(statusType)
        parcel.writeString(startDate)
        parcel.writeString(startTime)
        parcel.writeString(endDate)
        parcel.writeString(endTime)
        parcel.writeParcelable(deeplink, flags)
        parcel.writeParcelable(footer, flags)
        // writeTypedList first writes the element count, or -1 for a null list, and then each
        // element's own writeToParcel output.
        parcel.writeTypedList(threeDotMenu)
        parcel.writeTypedList(tagsArray)
        parcel.writeString(text)
        parcel.writeInt(isSelected)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * createFromParcel delegates to the Parcel constructor. newArray supplies the sized,
     * null-filled array that the framework asks for when it unparcels arrays.
     */
    companion object CREATOR : Parcelable.Creator<CardResponseModel> {
        override fun createFromParcel(parcel: Parcel): CardResponseModel {
            return CardResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<CardResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
