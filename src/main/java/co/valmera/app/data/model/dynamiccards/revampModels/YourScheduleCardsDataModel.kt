/*
 * Holds one schedule card that Gson parses from JSON and that can be passed between Android
 * components as a Parcelable. Gson fills the annotated fields. The Parcel constructor and
 * writeToParcel copy every field except showDotLocal in one fixed sequence, and CREATOR rebuilds a
 * card from a Parcel through that constructor. equals and hashCode are built from the same eight
 * fields, so cards that are equal also hash the same in sets and maps.
 */
package co.valmera.app.data.model.dynamiccards.revampModels

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.dynamiccards.CTAModel
import co.valmera.app.data.model.dynamiccards.EmblemModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class YourScheduleCardsDataModel() : Parcelable {
    @SerializedName("cardType")
    @Expose
    var cardType: String? = null

    @SerializedName("cardQuery")
    @Expose
    var cardQuery: String? = null

    @SerializedName("emblem")
    var emblem: EmblemModel? = null

    // Not serialized by Gson; only carried through the Parcel
    var cardData: ItemYourScheduleCardResponseModel? = null

    @SerializedName("cta")
    @Expose
    var cta: CTAModel? = null

    @SerializedName("isTimer")
    @Expose
    var isTimer: Int = -1

    @SerializedName("responseDifference")
    @Expose
    var responseDifference: YourScheduleResponseDiffModel? = null

    /**
     * Lives only in memory and is never written to the Parcel, so a card rebuilt by CREATOR always
     * has it false; because equals compares it, that copy differs from an original whose flag was
     * true.
     */
    var showDotLocal: Boolean = false

    /**
     * Reads the values in the exact sequence writeToParcel wrote them, cardQuery first and
     * cardType last; reading one out of turn would shift every later value.
     */
    constructor(parcel: Parcel) : this() {
        cardQuery = parcel.readString()
        emblem = parcel.readParcelable(EmblemModel::class.java.classLoader)
        cardData = parcel.readParcelable(ItemYourScheduleCardResponseModel::class.java.classLoader)
        cta = parcel.readParcelable(CTAModel::class.java.classLoader)
        isTimer = parcel.readInt()
        responseDifference = parcel.readParcelable(YourScheduleResponseDiffModel::class.java.classLoader)
        cardType = parcel.readString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as YourScheduleCardsDataModel

        if (cardQuery != other.cardQuery) return false
        if (cardType != other.cardType) return false
        if (emblem != other.emblem) return false
        if (cta != other.cta) return false
        if (isTimer != other.isTimer) return false
        // YourScheduleResponseDiffModel does not override equals, so this check passes only when
        // both cards hold the same instance or both hold null.
        if (responseDifference != other.responseDifference) return false
        if (showDotLocal != other.showDotLocal) return false
        if (cardData != other.cardData) return false

        return true
    }

    override fun hashCode(): Int {
        // Kotlin's hashCode on a nullable receiver returns 0 for null, so the two nullable strings
        // need no explicit ?: 0 fallback like the fields below.
        var result = cardQuery.hashCode()
        result = 31 * result + cardType.hashCode()
        result = 31 * result + (emblem?.hashCode() ?: 0)
        result = 31 * result + (cta?.hashCode() ?: 0)
        result = 31 * result + isTimer
        result = 31 * result + (responseDifference?.hashCode() ?: 0)
        result = 31 * result + showDotLocal.hashCode()
        result = 31 * result + (cardData?.hashCode() ?: 0)
        return result
    }

    /**
     * Write order must match the Parcel constructor: cardQuery, emblem, cardData, cta, isTimer,
     * responseDifference, cardType.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cardQuery)
        parcel.writeParcelable(emblem, flags)
        parcel.writeParcelable(cardData, flags)
        parcel.writeParcelable(cta, flags)
        parcel.writeInt(isTimer)
        parcel.writeParcelable(responseDifference, flags)
        parcel.writeString(cardType)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this CREATOR object to rebuild cards from a Parcel; newArray only allocates an
     * array of nulls for the framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<YourScheduleCardsDataModel> {
        override fun createFromParcel(parcel: Parcel): YourScheduleCardsDataModel {
            return YourScheduleCardsDataModel(parcel)
        }

        override fun newArray(size: Int): Array<YourScheduleCardsDataModel?> {
            return arrayOfNulls(size)
        }
    }

}
