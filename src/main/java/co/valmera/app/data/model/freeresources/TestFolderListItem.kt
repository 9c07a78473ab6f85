package co.valmera.app.data.model.freeresources

import android.os.Parcel
import android.os.Parcelable

/**
 * A test or folder of the test library that can be imported.
 */
class TestFolderListItem() : Parcelable {

    constructor(parcel: Parcel) : this()

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TestFolderListItem> {
        override fun createFromParcel(parcel: Parcel) = TestFolderListItem(parcel)
        override fun newArray(size: Int): Array<TestFolderListItem?> = arrayOfNulls(size)
    }
}
