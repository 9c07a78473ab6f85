/*
 * Holds a schedule section: a heading, its colour and a list of YourScheduleCardsDataModel entries
 * from JSON, plus an index that has no JSON annotation. All four fields go into the parcel in one
 * order, which the Parcel constructor mirrors. The list travels through writeTypedList and is
 * rebuilt with the element type's CREATOR. equals and hashCode both cover the same four fields.
 */
package co.valmera.app.data.model.dynamiccards.revampModels

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DynamicMyScheduleCardDataModel() : Parcelable {
    @SerializedName("heading")
    @Expose
    var heading: String?= null

    @SerializedName("headingColor")
    @Expose
    var headingColor: String? = null

    @SerializedName("yourScheduleCards")
    @Expose
    var yourScheduleCards: ArrayList<YourScheduleCardsDataModel>? = ArrayList()

    var index: Int? = -1

    constructor(parcel: Parcel) : this() {
        heading = parcel.readString()
        headingColor = parcel.readString()
        // createTypedArrayList reads the count that writeTypedList wrote and builds each element
        // with YourScheduleCardsDataModel.CREATOR. A null list, written as -1, reads back as null.
        yourScheduleCards =
            parcel.createTypedArrayList(YourScheduleCardsDataModel.CREATOR)
        index = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DynamicMyScheduleCardDataModel

        if (heading != other.heading) return false
        if (headingColor != other.headingColor) return false
        if (yourScheduleCards != other.yourScheduleCards ) return false
        if (index != other.index ) return false
        // This loop runs only after the list comparison above has passed, so both lists have the
        // same size and get(index) stays in range.
        this.yourScheduleCards?.forEachIndexed { index, yourScheduleCardsDataModel ->
            if (yourScheduleCardsDataModel != other.yourScheduleCards?.get(index)) return false
        }

        return true
    }

    override fun hashCode(): Int {
        // With the defaults (null heading and colour, an empty list whose hashCode is 1, index
        // -1), this gives 0, then 0, then 31*0+1 = 1, then 31*1-1 = 30.
        var result = heading?.hashCode() ?: 0
        result = 31 * result + (headingColor?.hashCode() ?: 0)
        result = 31 * result + (yourScheduleCards?.hashCode() ?: 0)
        result = 31 * result + (index ?: 0)
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(heading)
        parcel.writeString(headingColor)
        // The order heading, headingColor, list, index must match the Parcel constructor's reads.
        parcel.writeTypedList(yourScheduleCards)
        parcel.writeValue(index)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DynamicMyScheduleCardDataModel> {
        override fun createFromParcel(parcel: Parcel): DynamicMyScheduleCardDataModel {
            return DynamicMyScheduleCardDataModel(parcel)
        }

        override fun newArray(size: Int): Array<DynamicMyScheduleCardDataModel?> {
            return arrayOfNulls(size)
        }
    }
}
