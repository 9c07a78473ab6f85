/*
 * Describes one profile section and its sub-section items, read from JSON by Gson and packed into
 * Parcels as a Parcelable. writeToParcel and the Parcel constructor handle the same fields in the
 * same order, and the nested InfoItemModel and SectionFooterData objects are parceled through
 * their own creators. The Int ids and flags default to -1, except isValueEditable, which starts at
 * AppConstants.YesNo.NO.
 */
package co.valmera.app.data.model.studentprofile.info

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import utils.AppConstants

class InfoAdapterModel() : Parcelable{

    @Expose
    @SerializedName("id")
    var id: Int = -1

    @Expose
    @SerializedName("orgId")
    var orgId: Int = -1

    @Expose
    @SerializedName("sectionId")
    var sectionId: Int = -1

    @Expose
    @SerializedName("order")
    var order: Int = -1

    @Expose
    @SerializedName("isActive")
    var isActive: Int = -1

    @Expose
    @SerializedName("isValueEditable")
    var isValueEditable: Int = AppConstants.YesNo.NO.value

    @Expose
    @SerializedName("isPublished")
    var isPublished: Int = -1

    @Expose
    @SerializedName("subSections")
    var subSections: ArrayList<InfoItemModel>? = ArrayList()

    @Expose
    @SerializedName("sectionName")
    var sectionName: String? = null

    @Expose
    @SerializedName("sectionFooter")
    var sectionFooter: SectionFooterData? = null

    @Expose
    @SerializedName("description")
    var description: String? = null

    @Expose
    @SerializedName("sectionNameToShow")
    var sectionNameToShow: String? = null

    @Expose
    @SerializedName("descriptionEmblem")
    var descriptionEmblem: SectionFooterData? = null

    var isExpended = false

    /**
     * Reports only sectionName, under the label tabName.
     */
    override fun toString(): String {
        return "InfoAdapterModel(tabName=$sectionName)"
    }

    /**
     * The order here must match the Parcel constructor field for field, so a new field goes at the
     * same position in both. A null subSections list is written as null and read back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(orgId)
        parcel.writeInt(sectionId)
        parcel.writeInt(order)
        parcel.writeInt(isActive)
        parcel.writeInt(isValueEditable)
        parcel.writeInt(isPublished)
        parcel.writeString(sectionName)
        parcel.writeTypedList(subSections)
        parcel.writeParcelable(sectionFooter, flags)
        parcel.writeString(description)
        parcel.writeString(sectionNameToShow)
        parcel.writeParcelable(descriptionEmblem, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads fields in the write order, rebuilding subSections through InfoItemModel's CREATOR and
     * both footer objects with SectionFooterData's class loader.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        orgId = parcel.readInt()
        sectionId = parcel.readInt()
        order = parcel.readInt()
        isActive = parcel.readInt()
        isValueEditable = parcel.readInt()
        isPublished = parcel.readInt()
        sectionName = parcel.readString()
        subSections = parcel.createTypedArrayList(InfoItemModel)
        sectionFooter = parcel.readParcelable(SectionFooterData::class.java.classLoader)
        description = parcel.readString()
        sectionNameToShow = parcel.readString()
        descriptionEmblem = parcel.readParcelable(SectionFooterData::class.java.classLoader)
    }

    /**
     * Named CREATOR so the companion becomes the static field Android looks up when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<InfoAdapterModel> {
        override fun createFromParcel(parcel: Parcel): InfoAdapterModel {
            return InfoAdapterModel(parcel)
        }

        override fun newArray(size: Int): Array<InfoAdapterModel?> {
            return arrayOfNulls(size)
        }
    }
}
