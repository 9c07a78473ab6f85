/*
 * Wraps an optional CallbackRequestData in the shared response base and makes it Parcelable. When
 * data is present, its fields follow a presence flag in the Parcel.
 */
package co.valmera.app.data.model.callnhelp

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

@Keep
data class CallbackRequestResponse(@SerializedName("data") val data: CallbackRequestData?) : BaseResponseModel(), Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading int marks whether data follows
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<CallbackRequestResponse> {
        override fun createFromParcel(parcel: Parcel): CallbackRequestResponse {
            // Reads the flag first. A 0 gives null data, and any other value reads the nested
            // strings with CallbackRequestData's creator.
            return CallbackRequestResponse(
                if (parcel.readInt() == 0) null else CallbackRequestData.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<CallbackRequestResponse?> {
            return arrayOfNulls(size)
        }
    }
}
