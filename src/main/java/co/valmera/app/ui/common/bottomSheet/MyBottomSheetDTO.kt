/*
 * Holds one bottom sheet entry (title, optional image resource and id) plus a selection flag that
 * the Selectable methods expose, using the id as a string and the title as the name. The Parcel
 * constructor reads fields in the same order that writeToParcel writes them, so the two must
 * change together.
 */
package co.valmera.app.ui.common.bottomSheet

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.ui.base.Selectable

data class MyBottomSheetDTO(
    val title: String,
    val image: Int?,
    val id: Int,
) : Selectable {

    /**
     * This is declared in the body rather than the constructor, so data-class equals, hashCode and
     * copy ignore it, and a copy starts unselected.
     */
    private var selected = false

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readInt()
    ) {
        // The selection byte is read last because writeToParcel writes it after the id; any byte
        // other than 0 means selected.
        selected = parcel.readByte() != 0.toByte()
    }

    companion object CREATOR : Parcelable.Creator<MyBottomSheetDTO> {
        override fun createFromParcel(parcel: Parcel): MyBottomSheetDTO {
            return MyBottomSheetDTO(parcel)
        }

        override fun newArray(size: Int): Array<MyBottomSheetDTO?> {
            return arrayOfNulls(size)
        }
    }

    override fun getItemId(): String {
        return id.toString()
    }

    override fun getItemName(): String {
        return title
    }

    override fun isSelected(): Boolean {
        return selected
    }

    override fun setIsSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        // the image is written as a nullable value
        parcel.writeValue(image)
        parcel.writeInt(id)
        // The write order (title, image, id, then the selection byte) must match the Parcel
        // constructor's read order.
        parcel.writeByte(if (selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }
}
