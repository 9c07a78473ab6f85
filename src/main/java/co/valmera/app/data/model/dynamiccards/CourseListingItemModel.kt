/*
 * Represents one course listing card: text, image and price strings, three EmblemModel slots
 * (status, emblem, likeEmblem), a CarouselTagModel tag, a DeeplinkModel and an epoch number. Gson
 * fills it from JSON by key. On the Parcelable path, the tag, emblems and deeplink are nested
 * through their own writeToParcel and CREATOR. writeToParcel and the Parcel constructor walk the
 * fields in one shared order that differs from declaration order, so a new field must be inserted
 * at the same spot in both.
 */
package co.valmera.app.data.model.dynamiccards

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CourseListingItemModel() : Parcelable {
        @Expose
        @SerializedName("status")
        var status: EmblemModel? = null

        @Expose
        @SerializedName("epoch")
        var epoch: Long = -1L

        @Expose
        @SerializedName("tag")
        var tag: CarouselTagModel? = null

        @Expose
        @SerializedName("imageUrl")
        var imageUrl: String? = null

        @Expose
        @SerializedName("heading")
        var heading: String? = null

        @Expose
        @SerializedName("subHeading")
        var subHeading: String? = null

        @Expose
        @SerializedName("subHeadingIcon")
        var subHeadingIcon: String? = null

        @Expose
        @SerializedName("text1")
        var text1: String? = null

        @Expose
        @SerializedName("text2")
        var text2: String? = null

        @Expose
        @SerializedName("emblem")
        var emblem: EmblemModel? = null

        @Expose
        @SerializedName("priceText")
        var priceText: String? = null

        @Expose
        @SerializedName("strikeThroughPriceText")
        var strikeThroughPriceText: String? = null

        @Expose
        @SerializedName("percentageText")
        var percentageText: String? = null

        @Expose
        @SerializedName("faded")
        var faded: String? = null

        @Expose
        @SerializedName("likeEmblem")
        var likeEmblem: EmblemModel? = null

        @Expose
        @SerializedName("deeplink")
        var deeplink: DeeplinkModel? = null

        /**
         * This order must mirror writeToParcel exactly: tag, seven strings and text fields, epoch
         * as a long, emblem, four strings, likeEmblem, deeplink, status. A mismatch breaks every field
         * after it, and a wrong type read, such as a long in place of a string, misaligns the rest
         * of the Parcel.
         */
        constructor(parcel: Parcel) : this() {
                tag = parcel.readParcelable(CarouselTagModel::class.java.classLoader)
                imageUrl = parcel.readString()
                heading = parcel.readString()
                subHeading = parcel.readString()
                subHeadingIcon = parcel.readString()
                text1 = parcel.readString()
                text2 = parcel.readString()
                epoch = parcel.readLong()
                emblem = parcel.readParcelable(EmblemModel::class.java.classLoader)
                priceText = parcel.readString()
                strikeThroughPriceText = parcel.readString()
                percentageText = parcel.readString()
                faded = parcel.readString()
                likeEmblem = parcel.readParcelable(EmblemModel::class.java.classLoader)
                deeplink = parcel.readParcelable(DeeplinkModel::class.java.classLoader)
                status = parcel.readParcelable(EmblemModel::class.java.classLoader)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Writing a nested Parcelable writes its class name and then delegates to
                // CarouselTagModel.writeToParcel. The tag's own field order therefore stays within
                // that class's pair of methods.
                parcel.writeParcelable(tag, flags)
                parcel.writeString(imageUrl)
                parcel.writeString(heading)
                parcel.writeString(subHeading)
                parcel.writeString(subHeadingIcon)
                parcel.writeString(text1)
                parcel.writeString(text2)
                parcel.writeLong(epoch)
                // emblem, likeEmblem and status all share EmblemModel, so any change to
                // EmblemModel's parcel layout affects all three slots at once.
                parcel.writeParcelable(emblem, flags)
                parcel.writeString(priceText)
                parcel.writeString(strikeThroughPriceText)
                parcel.writeString(percentageText)
                parcel.writeString(faded)
                parcel.writeParcelable(likeEmblem, flags)
                parcel.writeParcelable(deeplink, flags)
                parcel.writeParcelable(status, flags)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<CourseListingItemModel> {
                override fun createFromParcel(parcel: Parcel): CourseListingItemModel {
                        return CourseListingItemModel(parcel)
                }

                /**
                 * Returns an array of nulls sized for the framework to fill with items from
                 * createFromParcel.
                 */
                override fun newArray(size: Int): Array<CourseListingItemModel?> {
                        return arrayOfNulls(size)
                }
        }
}
