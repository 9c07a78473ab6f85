/*
 * Maps a JSON response whose "data" key Gson fills with a VerifyEmailData, and makes it
 * Parcelable. Only one marker int goes into the parcel, so an unparcelled instance comes back with
 * data null.
 */
package co.valmera.app.data.model.editProfile

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

class VerifyEmailResponseModel() : BaseResponseModel(), Parcelable {

    @SerializedName("data")
    var data: VerifyEmailData? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only a marker is written; data is not parcelled
        parcel.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<VerifyEmailResponseModel> {
        override fun createFromParcel(parcel: Parcel): VerifyEmailResponseModel {
            // Consumes the one int written by writeToParcel so that later reads from the same
            // parcel stay aligned; its value is ignored.
            parcel.readInt()
            return VerifyEmailResponseModel()
        }

        override fun newArray(size: Int): Array<out VerifyEmailResponseModel?> {
            return arrayOfNulls(size)
        }

    }
}
