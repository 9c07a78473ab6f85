/*
 * Holds the data for an onboarding card. Gson fills it from the JSON keys named in
 * @SerializedName, and Android Parcels carry it between components. writeToParcel and the Parcel
 * constructor must agree on field order, and CREATOR builds each copy through that constructor.
 * The progress tasks are stored as OnboardingTrack objects, which are not Parcelable themselves,
 * so the outer model flattens their fields into its own parcel.
 */
package co.valmera.app.data.model.dynamiccards.onboarding

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.dynamiccards.CTAModel
import co.valmera.app.data.model.dynamiccards.EmblemModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OnboardingModel() : Parcelable {
    @Expose
    @SerializedName("viewAll")
    var viewAll:CTAModel? = null

    @Expose
    @SerializedName("progress")
    var progess:Int? = 0

    @Expose
    @SerializedName("progressTasks")
    var contents:ArrayList<OnboardingTrack?>? = arrayListOf()

    @Expose
    @SerializedName("title")
    var title:String? = null

    @Expose
    @SerializedName("heading")
    var heading:String? = null

    @Expose
    @SerializedName(value = "headingColor")
    var headingColor:String? = null

    @Expose
    @SerializedName(value = "emblem")
    var emblem:EmblemModel? = null

    /**
     * Declared inner, so each instance holds a reference to the OnboardingModel that created it.
     * The Parcel constructor builds these inside apply on the outer instance.
     */
    inner class OnboardingTrack(){
        @Expose
        @SerializedName("icon")
        var icon:String? = null
        @Expose
        @SerializedName("heading")
        var heading:String? = null
        @Expose
        @SerializedName("headingColor")
        var headingColor:String? = null
        @Expose
        @SerializedName("description")
        var description:String? = null
        @Expose
        @SerializedName("descriptionColor")
        var descriptionColor:String? = null
        @Expose
        @SerializedName("deeplink")
        var deeplink:DeeplinkModel? = null
        @Expose
        @SerializedName("emblem")
        var emblem:EmblemModel? = null


    }

    /**
     * The Parcel constructor reads fields in this same order: title, heading, headingColor,
     * emblem, progress, viewAll, then the tasks (their count, -1 for none; 0 marks a null task).
     * Any change here must be made there too.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(heading)
        parcel.writeString(headingColor)
        parcel.writeParcelable(emblem, flags)
        parcel.writeValue(progess)
        parcel.writeParcelable(viewAll, flags)
        parcel.writeInt(contents?.size ?: -1)
        contents?.forEach {
            parcel.writeInt(if (it == null) 0 else 1)
            // A null entry has already written its 0 flag. Returning here skips its fields, which
            // matches the reader, because a 0 flag makes it read nothing more for that entry.
            it ?: return@forEach
            parcel.writeString(it.icon)
            parcel.writeString(it.heading)
            parcel.writeString(it.headingColor)
            parcel.writeString(it.description)
            parcel.writeString(it.descriptionColor)
            parcel.writeParcelable(it.deeplink, flags)
            parcel.writeParcelable(it.emblem, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OnboardingModel> {
        override fun createFromParcel(parcel: Parcel): OnboardingModel {
            return OnboardingModel(parcel)
        }

        override fun newArray(size: Int): Array<OnboardingModel?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        heading = parcel.readString()
        headingColor = parcel.readString()
        emblem = parcel.readParcelable(EmblemModel::class.java.classLoader)
        // The as? cast yields null when a null was written, so the field ends up the same as
        // before parcelling.
        progess = parcel.readValue(Int::class.java.classLoader) as? Int
        viewAll = parcel.readParcelable(CTAModel::class.java.classLoader)
        val count = parcel.readInt()
        // The count separates a null list (-1) from an empty one (0). For example, writing [track,
        // null] gives 2, then 1 with seven fields, then 0, and reading it back gives two entries,
        // the second null.
        contents = if (count < 0) null else arrayListOf()
        // For a count of -1, repeat runs zero times, so contents stays null.
        repeat(count) {
            contents?.add(if (parcel.readInt() == 0) null else OnboardingTrack().apply {
                icon = parcel.readString()
                heading = parcel.readString()
                headingColor = parcel.readString()
                description = parcel.readString()
                descriptionColor = parcel.readString()
                deeplink = parcel.readParcelable(DeeplinkModel::class.java.classLoader)
                emblem = parcel.readParcelable(EmblemModel::class.java.classLoader)
            })
        }
    }
}
