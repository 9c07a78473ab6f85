/*
 * Holds a share template's images, type, six titles, marks, colours and app branding, mapped from
 * JSON by Gson. It is parcelled as fifteen strings in declaration order, and the Parcel
 * constructor replays that order with one readString per property. AppSharingData embeds this
 * object inline behind its own presence flag.
 */
package co.valmera.app.ui.common.appSharability.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * The JSON key for templateId is template_Id. The six titles, maxMarks, appName and appIcon are
 * var, so they can be replaced after parsing. The images, type, titleColor and footerSubtitle stay
 * fixed.
 */
data class TemplateData(
    @SerializedName("template_Id")
    val templateId: String?,
    @SerializedName("bgImage")
    val bgImage: String?,
    @SerializedName("frontImage")
    val frontImage: String?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("title1")
    var title1: String?,
    @SerializedName("title2")
    var title2: String?,
    @SerializedName("title3")
    var title3: String?,
    @SerializedName("title4")
    var title4: String?,
    @SerializedName("title5")
    var title5: String?,
    @SerializedName("title6")
    var title6: String?,
    @SerializedName("maxMarks")
    var maxMarks: String?,
    @SerializedName("titleColor")
    val titleColor: String?,
    @SerializedName("appName")
    var appName: String?,
    @SerializedName("footerSubtitle")
    val footerSubtitle: String?,
    @SerializedName("appIcon")
    var appIcon : String?
) : Parcelable {
    /**
     * Each read fills the property at the same position as its write in writeToParcel. Adding a
     * field in only one place shifts every following value by one.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the constructor's reads, even though describeContents sits
     * between them here.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(templateId)
        parcel.writeString(bgImage)
        parcel.writeString(frontImage)
        parcel.writeString(type)
        parcel.writeString(title1)
        parcel.writeString(title2)
        parcel.writeString(title3)
        parcel.writeString(title4)
        parcel.writeString(title5)
        parcel.writeString(title6)
        parcel.writeString(maxMarks)
        parcel.writeString(titleColor)
        parcel.writeString(appName)
        parcel.writeString(footerSubtitle)
        parcel.writeString(appIcon)
    }

    companion object CREATOR : Parcelable.Creator<TemplateData> {
        override fun createFromParcel(parcel: Parcel): TemplateData {
            return TemplateData(parcel)
        }

        override fun newArray(size: Int): Array<TemplateData?> {
            return arrayOfNulls(size)
        }
    }
}
