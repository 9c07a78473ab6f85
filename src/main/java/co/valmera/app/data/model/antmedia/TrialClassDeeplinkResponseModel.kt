/*
 * Wraps the trial-class deeplink payload in a BaseResponseModel, and parceling is handed to
 * TrialClassDeeplinkDataModel in both directions, so the layout is the inner model's.
 */
package co.valmera.app.data.model.antmedia

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.BaseResponseModel

data class TrialClassDeeplinkResponseModel(
    val data: TrialClassDeeplinkDataModel
) : BaseResponseModel(), Parcelable {

    companion object CREATOR : Parcelable.Creator<TrialClassDeeplinkResponseModel> {
        override fun createFromParcel(parcel: Parcel): TrialClassDeeplinkResponseModel {
            return TrialClassDeeplinkResponseModel(
                TrialClassDeeplinkDataModel.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<TrialClassDeeplinkResponseModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // None of the wrapper's own state is written, which matches createFromParcel reading the
        // inner model directly.
        data.writeToParcel(out, flags)
    }


}
