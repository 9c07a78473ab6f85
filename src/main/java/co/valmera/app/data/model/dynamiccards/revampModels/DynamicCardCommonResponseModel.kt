/*
 * Wraps a DynamicCardCommonDataModel as the data payload of a GraphQLBaseResponseModel, so Gson
 * fills data from the "data" key alongside whatever the base class parses. Parceling writes the
 * base class first and data second, and the Parcel constructor reads them back in that same order.
 */
package co.valmera.app.data.model.dynamiccards.revampModels

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.base.GraphQLBaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DynamicCardCommonResponseModel() : GraphQLBaseResponseModel() {

    @SerializedName("data")
    @Expose
    var data: DynamicCardCommonDataModel? = null

    /**
     * Reads the parent's fields first, then data, as writeToParcel wrote them.
     */
    constructor(parcel: Parcel) : this() {
        readBaseFields(parcel)
        data = parcel.readParcelable(DynamicCardCommonDataModel::class.java.classLoader)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DynamicCardCommonResponseModel

        // Only data is compared. equals does not call super, so base-class state plays no part in
        // it.
        if (data != other.data) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes data alone to match equals, and null data gives 0.
        return data?.hashCode() ?: 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The base class must be written first, because the Parcel constructor calls
        // readBaseFields before reading data.
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion named CREATOR becomes the static field that Android uses to rebuild this type.
     */
    companion object CREATOR : Parcelable.Creator<DynamicCardCommonResponseModel> {
        override fun createFromParcel(parcel: Parcel): DynamicCardCommonResponseModel {
            return DynamicCardCommonResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<DynamicCardCommonResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
