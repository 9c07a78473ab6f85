/*
 * Holds a list of faculty entries and a text value filled by Gson, and carries both through a
 * Parcel, the list first and then the text.
 */
package co.valmera.app.data.model.videostore.overview.faculty

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FacultiesModel() : Parcelable {
    @Expose
    @SerializedName("list")
    var facultiesInfoList: ArrayList<FacultiesInfoModel>? = null

    @Expose
    @SerializedName("text")
    var text: String? = null

    constructor(parcel: Parcel) : this() {
        // Rebuilds each entry through FacultiesInfoModel.CREATOR. A null list given to
        // writeTypedList comes back null, and an empty list comes back empty.
        facultiesInfoList = parcel.createTypedArrayList(FacultiesInfoModel.CREATOR)
        text = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(facultiesInfoList)
        parcel.writeString(text)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FacultiesModel> {
        override fun createFromParcel(parcel: Parcel): FacultiesModel {
            return FacultiesModel(parcel)
        }

        override fun newArray(size: Int): Array<FacultiesModel?> {
            return arrayOfNulls(size)
        }
    }
}
