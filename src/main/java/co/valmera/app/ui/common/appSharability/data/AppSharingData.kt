/*
 * Holds what a share screen needs: texts, an image, a template, up to three call-to-action emblems
 * and analytics data. Gson fills it from JSON through the SerializedName keys, and it travels
 * between Android components as a Parcel. writeToParcel writes seven strings, then each nested
 * object behind a 0/1 presence flag. The Parcel constructor reads that same sequence and hands
 * nested objects to the CREATORs of TemplateData, EmblemData and AnalyticsEventData, so both sides
 * must change together.
 */
package co.valmera.app.ui.common.appSharability.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * analyticsEventData has no SerializedName, so Gson matches it under its own property name.
 * sharingText is read from the JSON key shareText. These two are the only var properties here.
 */
data class AppSharingData(
    @SerializedName("milestoneId")
    val milestoneId: String?,
    @SerializedName("imageUrl")
    val imageUrl: String?,
    @SerializedName("imageSize")
    val imageSize: String?,
    @SerializedName("footerTextColor")
    val footerTextColor: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("subTitle")
    val subTitle: String?,
    @SerializedName("shareText")
    var sharingText: String?,
    @SerializedName("templateType")
    val templateType: TemplateData?,
    @SerializedName("cta1")
    val cta1: EmblemData?,
    @SerializedName("cta2")
    val cta2: EmblemData?,
    @SerializedName("cta3")
    val cta3: EmblemData?,
    var analyticsEventData : AnalyticsEventData?
) : Parcelable {

    /**
     * Each nested object is preceded by an int flag. A 0 yields null and nothing more is read for
     * that object; any other value hands the parcel to that type's createFromParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else TemplateData.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else EmblemData.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else EmblemData.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else EmblemData.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else AnalyticsEventData.createFromParcel(parcel)
    ) {

    }

    /**
     * The nested types write no flag of their own, so the flags written here are what let the
     * constructor tell null from present.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(milestoneId)
        parcel.writeString(imageUrl)
        parcel.writeString(imageSize)
        parcel.writeString(footerTextColor)
        parcel.writeString(title)
        parcel.writeString(subTitle)
        parcel.writeString(sharingText)
        // Example: with templateType null and cta1 set, the stream after the seven strings is 0,
        // then 1 followed by cta1's five strings.
        if (templateType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            templateType.writeToParcel(parcel, flags)
        }
        if (cta1 == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            cta1.writeToParcel(parcel, flags)
        }
        if (cta2 == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            cta2.writeToParcel(parcel, flags)
        }
        if (cta3 == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            cta3.writeToParcel(parcel, flags)
        }
        if (analyticsEventData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            analyticsEventData?.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AppSharingData> {
        override fun createFromParcel(parcel: Parcel): AppSharingData {
            return AppSharingData(parcel)
        }

        override fun newArray(size: Int): Array<AppSharingData?> {
            return arrayOfNulls(size)
        }
    }

}
