package co.valmera.app.ui.common.appSharability.data

import android.os.Parcel
import android.os.Parcelable

import ls.c_2

/**
 * Template text and images for the shared card; fifteen nullable strings parcelled in declaration
 * order. The JSON key for templateId is template_Id, not templateId.
 */
data class TemplateData(
    @c_2("template_Id")
    val templateId: String?,
    @c_2("bgImage")
    val bgImage: String?,
    @c_2("frontImage")
    val frontImage: String?,
    @c_2("type")
    val type: String?,
    @c_2("title1")
    var title1: String?,
    @c_2("title2")
    var title2: String?,
    @c_2("title3")
    var title3: String?,
    @c_2("title4")
    var title4: String?,
    @c_2("title5")
    var title5: String?,
    @c_2("title6")
    var title6: String?,
    @c_2("maxMarks")
    var maxMarks: String?,
    @c_2("titleColor")
    val titleColor: String?,
    @c_2("appName")
    var appName: String?,
    @c_2("footerSubtitle")
    val footerSubtitle: String?,
    @c_2("appIcon")
    var appIcon : String?
) : Parcelable {
    /**
     * The readString calls map one to one onto the parameters in declaration order, so their
     * sequence must stay aligned with writeToParcel.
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
     * Writes in declaration order, the same order the Parcel constructor reads. Keep it in step
     * when adding titles or other fields.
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
