/*
 * Wraps a GraphQL response whose data payload is a TextListModel. The payload is filled from JSON
 * through the Gson annotations and passed between Android components as a Parcelable through the
 * CREATOR companion.
 */
package co.valmera.app.data.model.dynamiccards.TextList

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.GraphQLBaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TextListBaseResponseModel() : GraphQLBaseResponseModel() {
    @Expose
    @SerializedName("data")
    var data: TextListModel? = null

    constructor(parcel: Parcel) : this() {
        // Base fields come first to match writeToParcel, which calls super before writing data;
        // any other order shifts every following read.
        readBaseFields(parcel)
        data = parcel.readParcelable(TextListModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TextListBaseResponseModel> {
        override fun createFromParcel(parcel: Parcel): TextListBaseResponseModel {
            return TextListBaseResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<TextListBaseResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
