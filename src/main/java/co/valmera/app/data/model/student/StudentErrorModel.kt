/*
 * Describes an error screen for student data: its header, heading, image, description, per-contact
 * errors, two action labels, a footer and an optional TYPE. Gson fills it from JSON, and the
 * Parcelable methods let it move between Android components. The Parcel constructor and
 * writeToParcel must keep exactly the same field order, because a Parcel is read by position.
 */
package co.valmera.app.data.model.student

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.util.customDialog.CTALabelModel
import com.google.gson.annotations.SerializedName

data class StudentErrorModel(
    @SerializedName("cta1")
    val cta1: CTALabelModel,
    @SerializedName("cta2")
    val cta2: CTALabelModel,
    @SerializedName("description")
    val description: String,
    @SerializedName("errorList")
    val errorList: ArrayList<ContactErrorModel>,
    @SerializedName("footer")
    val footer: Footer,
    @SerializedName("header")
    val header: Header,
    @SerializedName("heading")
    val heading: String,
    @SerializedName("imageUrl")
    val imageUrl: String,
    @SerializedName("type")
    val type: TYPE?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(StudentErrorModel::class.java.classLoader)!!,
        parcel.readParcelable(StudentErrorModel::class.java.classLoader)!!,
        parcel.readString()!!,
        ArrayList<ContactErrorModel>().apply {
            // errorList is written as a count followed by each element. This reads the count first
            // and then that many ContactErrorModel entries, so an empty list is written as 0 and
            // read back empty.
            val listSize = parcel.readInt()
            for (i in 0 until listSize) {
                add(ContactErrorModel.createFromParcel(parcel))
            }
        },
        Footer.createFromParcel(parcel),
        Header.createFromParcel(parcel),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.run {
            // A 0 flag means type was null. Otherwise the enum name follows the flag; for example,
            // 1 then "PARENT" gives TYPE.PARENT.
            if (readInt() == 0) null else TYPE.valueOf(readString()!!)
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(cta1, flags)
        parcel.writeParcelable(cta2, flags)
        parcel.writeString(description)
        parcel.writeInt(errorList.size)
        for (ele in errorList) {
            ele.writeToParcel(parcel, flags)
        }
        footer.writeToParcel(parcel, flags)
        header.writeToParcel(parcel, flags)
        parcel.writeString(heading)
        parcel.writeString(imageUrl)

        // Writes the null flag before the name so the reader knows whether a string follows.
        parcel.run {
            if (type == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeString(type?.name)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StudentErrorModel> {
        override fun createFromParcel(parcel: Parcel): StudentErrorModel {
            return StudentErrorModel(parcel)
        }

        override fun newArray(size: Int): Array<StudentErrorModel?> {
            return arrayOfNulls(size)
        }
    }
}
