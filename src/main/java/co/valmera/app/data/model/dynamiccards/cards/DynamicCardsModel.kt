/*
 * Describes one dynamic card: six fields from the server plus client state, namely loaded data,
 * error and loading flags, and two positions. Only the six annotated fields pass through a Parcel,
 * so a rebuilt copy has data null, hasError false, isLoading true and both positions -1. equals
 * and hashCode use those six fields and data, and ignore the flags and positions.
 */
package co.valmera.app.data.model.dynamiccards.cards

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DynamicCardsModel() : Parcelable {

    @SerializedName("type")
    @Expose
    var type: CardType? = null

    @SerializedName("query")
    @Expose
    var query: String? = null

    @SerializedName("cacheKey")
    @Expose
    var cacheKey: String? = null

    @SerializedName("order")
    @Expose
    var order: String? = null

    @SerializedName("refreshFlag")
    @Expose
    var refreshFlag: String? = null

    @SerializedName("renderedData")
    @Expose
    var renderedData: String? = null

    /**
     * Has no Gson annotations and is neither written to nor read from the parcel.
     */
    var data: DynamicCardData<*>? = null

    var hasError: Boolean = false

    var isLoading: Boolean = true

    /**
     * Both positions default to -1 and are not parceled.
     */
    var oldPosition: Int = -1
    var newPosition: Int = -1

    /**
     * Two models that differ only in hasError, isLoading or the positions compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as DynamicCardsModel

        // CardType does not override equals, so this matches only when both sides hold the same
        // CardType instance or both are null.
        if (type != other.type) return false
        if (query != other.query) return false
        if (cacheKey != other.cacheKey) return false
        if (order != other.order) return false
        // DynamicCardData is a data class, so this compares the wrapped values.
        if (data != other.data) return false
        if (refreshFlag != other.refreshFlag) return false
        if (renderedData != other.renderedData) return false

        return true
    }

    /**
     * Mixes the same seven fields that equals compares, each null counting as 0 and each step
     * multiplying by 31, so equal models hash equal; when every field is null the result is 0.
     */
    override fun hashCode(): Int {
        var result = type?.hashCode() ?: 0
        result = 31 * result + (query?.hashCode()?: 0)
        result = 31 * result + (cacheKey?.hashCode()?: 0)
        result = 31 * result + (order?.hashCode()?: 0)
        result = 31 * result + (data?.hashCode()?: 0)
        result = 31 * result + (refreshFlag?.hashCode()?: 0)
        result = 31 * result + (renderedData?.hashCode()?: 0)
        return result
    }

    /**
     * Reads fields in the order writeToParcel writes them; type comes back as a new CardType
     * instance, so the copy is not equal to its source unless type was null.
     */
    constructor(parcel: Parcel) : this() {
        type = parcel.readParcelable(CardType::class.java.classLoader)
        query = parcel.readString()
        cacheKey = parcel.readString()
        order = parcel.readString()
        refreshFlag = parcel.readString()
        renderedData = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(type, flags)
        parcel.writeString(query)
        parcel.writeString(cacheKey)
        parcel.writeString(order)
        parcel.writeString(refreshFlag)
        parcel.writeString(renderedData)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DynamicCardsModel> {
        override fun createFromParcel(parcel: Parcel): DynamicCardsModel {
            return DynamicCardsModel(parcel)
        }

        override fun newArray(size: Int): Array<DynamicCardsModel?> {
            return arrayOfNulls(size)
        }
    }
}
