/*
 * Wraps the error payload in a BaseResponseModel and parcels it by handing both directions to the
 * inner model, so its parcel bytes match TrialClassDeeplinkErrorModel exactly.
 */
package co.valmera.app.data.model.antmedia

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.BaseResponseModel

data class TrialClassDeeplinkErrorResponseModel(
    val data: TrialClassDeeplinkErrorModel

) : BaseResponseModel(), Parcelable {

    companion object CREATOR : Parcelable.Creator<TrialClassDeeplinkErrorResponseModel> {
        override fun createFromParcel(parcel: Parcel): TrialClassDeeplinkErrorResponseModel {
            return TrialClassDeeplinkErrorResponseModel(
                TrialClassDeeplinkErrorModel.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<TrialClassDeeplinkErrorResponseModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Only data is written, so createFromParcel can pass the parcel straight to the inner
        // CREATOR.
        data.writeToParcel(out, flags)
    }
}
