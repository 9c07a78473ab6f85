/*
 * Extends the Gson list-row model with a header flag and a category; only constructors can set
 * either one. Only these two fields travel through a Parcel. Every inherited HomeworksList field
 * comes back from the Parcel constructor with its default value.
 */
package co.valmera.app.data.model.homework

import android.os.Parcel
import android.os.Parcelable

class HomeworkDateItem() : HomeworksList(), Parcelable {
    var isOnlyHeader = false
        private set
    var categoryType : String? =  null
        private set


    constructor(parcel: Parcel) : this() {
        isOnlyHeader = parcel.readByte() != 0.toByte()
        categoryType = parcel.readString()
    }

    constructor(onlyHeader: Boolean, categoryType: String? ) : this(){
        this.isOnlyHeader  = onlyHeader
        this.categoryType = categoryType
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (isOnlyHeader) 1 else 0)
        parcel.writeString(categoryType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HomeworkDateItem> {
        override fun createFromParcel(parcel: Parcel): HomeworkDateItem {
            return HomeworkDateItem(parcel)
        }

        override fun newArray(size: Int): Array<HomeworkDateItem?> {
            return arrayOfNulls(size)
        }
    }
}
