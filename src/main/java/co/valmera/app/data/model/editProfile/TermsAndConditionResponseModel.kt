/*
 * Maps a JSON response whose "data" key Gson fills with a CardResponseModel, and makes it
 * Parcelable. Writing stores one int and reading consumes it, returning a new instance whose data
 * is left null.
 */
package co.valmera.app.data.model.editProfile

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.dynamiccards.CardResponseModel
import com.google.gson.annotations.SerializedName

class TermsAndConditionResponseModel() : BaseResponseModel(), Parcelable {

    @SerializedName("data")
    var data: CardResponseModel? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only a marker is written; data is not parcelled
        parcel.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<TermsAndConditionResponseModel> {
        override fun createFromParcel(parcel: Parcel): TermsAndConditionResponseModel {
            // The int is read only to keep the parcel position in step with writeToParcel, and its
            // value is ignored.
            parcel.readInt()
            return TermsAndConditionResponseModel()
        }

        override fun newArray(size: Int): Array<out TermsAndConditionResponseModel?> {
            return arrayOfNulls(size)
        }

    }
}
