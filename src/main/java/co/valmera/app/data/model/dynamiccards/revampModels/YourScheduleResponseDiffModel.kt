/*
 * Carries a card hash key and an emblem for a schedule card, which Gson reads from JSON and which
 * can be passed through a Parcel. The Parcel constructor reads back the two values that
 * writeToParcel writes, in the same order: the string first and then the emblem.
 */
package co.valmera.app.data.model.dynamiccards.revampModels

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.dynamiccards.EmblemModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * It is a plain class without equals or hashCode, so two instances with identical field values are
 * still unequal.
 */
class YourScheduleResponseDiffModel() : Parcelable {
    @SerializedName("cardHashKey")
    @Expose
    var cardHashKey: String? = null

    @SerializedName("emblem")
    var emblem: EmblemModel? = null

    constructor(parcel: Parcel) : this() {
        cardHashKey = parcel.readString()
        emblem = parcel.readParcelable(EmblemModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cardHashKey)
        parcel.writeParcelable(emblem, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<YourScheduleResponseDiffModel> {
        override fun createFromParcel(parcel: Parcel): YourScheduleResponseDiffModel {
            return YourScheduleResponseDiffModel(parcel)
        }

        override fun newArray(size: Int): Array<YourScheduleResponseDiffModel?> {
            return arrayOfNulls(size)
        }
    }

}
