/*
 * Maps a JSON response whose "data" key Gson fills with a VerifyOtpEmailData, and makes it
 * Parcelable. Only one marker int goes into the parcel, so unparcelling yields a new instance with
 * data null.
 */
package co.valmera.app.data.model.editProfile

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

class VerifyOtpEmailResponseModel() : BaseResponseModel(), Parcelable {

    @SerializedName("data")
    var data: VerifyOtpEmailData? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only a marker is written; data is not parcelled
        parcel.writeInt(1)
    }

    override fun describeContents(): Int { return 0 }

    companion object CREATOR: Parcelable.Creator<VerifyOtpEmailResponseModel> {
        override fun createFromParcel(parcel: Parcel): VerifyOtpEmailResponseModel {
            // The int is read and dropped only to move past what writeToParcel wrote.
            parcel.readInt()
            return VerifyOtpEmailResponseModel()
        }

        override fun newArray(size: Int): Array<out VerifyOtpEmailResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
