/*
 * Response object holding an optional nested error model that is flattened into an Android Parcel;
 * writeToParcel and the parcel constructor must handle the fields in the same order.
 */
package co.valmera.app.data.model.antmedia

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.BaseResponseModel

data class CreateSessionErrorResponseModel(
    val data: CreateSessionErrorModel? = null
) : BaseResponseModel(), Parcelable {
    // A presence flag precedes the optional nested model
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else CreateSessionErrorModel.CREATOR.createFromParcel(parcel)
    ) {
    }

    /**
     * Writes 0 when data is null. Otherwise it writes 1 and lets the nested model append its own
     * fields, so the constructor reads the flag before deciding whether to parse.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val data = this.data
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable needs this object to be named CREATOR. createFromParcel just calls the parcel
     * constructor.
     */
    companion object CREATOR : Parcelable.Creator<CreateSessionErrorResponseModel> {
        override fun createFromParcel(parcel: Parcel): CreateSessionErrorResponseModel {
            return CreateSessionErrorResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<CreateSessionErrorResponseModel?> {
            return arrayOfNulls(size)
        }
    }

}
