/*
 * A Parcelable model for one validity option with its price, discount, date and display fields.
 * The parcel constructor reads fields in the same order that writeToParcel writes them. Each
 * nullable number is preceded by an int flag (0 means null), while non-null fields are written
 * directly and the boolean is written as an int.
 */
package co.valmera.app.data.model.videostore.course

import android.os.Parcel
import android.os.Parcelable

data class MultipleValidityModel(
    var title: String?,
    var price: Float?,
    var discount: Float?,
    var dateValue: Int?,
    var dateType: Int?,
    var isPromoted: Int?,
    var finalPrice: Float = 0f,
    var id: Int = -1,
    val viewType: Int = 0,
    var handlingFactor: Float = 0f,
    var isDeleteDisabled: Boolean = false,
    var finalEffectivePrice: Float = 0f
) : Parcelable {
    /**
     * This read order must match writeToParcel field by field, because a parcel carries no field
     * names.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readFloat() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readFloat() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readInt() != 0,
        parcel.readFloat()
    )

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        price?.let {
            out.writeInt(1)
            out.writeFloat(it)
        } ?: out.writeInt(0)
        discount?.let {
            out.writeInt(1)
            out.writeFloat(it)
        } ?: out.writeInt(0)
        dateValue?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: out.writeInt(0)
        dateType?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: out.writeInt(0)
        isPromoted?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: out.writeInt(0)
        // Non-nullable fields have no presence flag and are written directly.
        out.writeFloat(finalPrice)
        out.writeInt(id)
        out.writeInt(viewType)
        out.writeFloat(handlingFactor)
        out.writeInt(if (isDeleteDisabled) 1 else 0)
        out.writeFloat(finalEffectivePrice)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the Creator through this companion object named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<MultipleValidityModel> {
        override fun createFromParcel(parcel: Parcel): MultipleValidityModel {
            return MultipleValidityModel(parcel)
        }

        override fun newArray(size: Int): Array<MultipleValidityModel?> {
            return arrayOfNulls(size)
        }
    }
}
