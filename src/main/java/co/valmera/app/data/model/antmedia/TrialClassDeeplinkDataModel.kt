/*
 * A parcelable deeplink payload with a session id, an optional isAgora value and a nested
 * DeeplinkModel. writeToParcel and CREATOR must use the same field order: the string, then a
 * nullable-int flag and its value, then the parcelable.
 */
package co.valmera.app.data.model.antmedia

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.common.deeplink.DeeplinkModel

data class TrialClassDeeplinkDataModel(
    val liveSessionId: String?,
    val isAgora: Int? = 2,
    val deeplink: DeeplinkModel?
) : Parcelable {

    /**
     * Declared in the class body, so equals, hashCode, copy and the parcel format all leave it
     * out.
     */
    var courseId: String? = null

    companion object CREATOR : Parcelable.Creator<TrialClassDeeplinkDataModel> {
        override fun createFromParcel(parcel: Parcel): TrialClassDeeplinkDataModel {
            return TrialClassDeeplinkDataModel(
                parcel.readString(),
                parcel.readInt().run { if (this == 0) null else parcel.readInt() },
                parcel.readParcelable(TrialClassDeeplinkDataModel::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<TrialClassDeeplinkDataModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(liveSessionId)
            // A 0/1 flag comes before the value so that null survives the round trip: isAgora = 2
            // writes 1 then 2, while null writes only 0.
            writeInt(isAgora.run { if (this == null) 0 else 1 })
            isAgora?.let(::writeInt)
            writeParcelable(deeplink, flags)
        }
    }
}
