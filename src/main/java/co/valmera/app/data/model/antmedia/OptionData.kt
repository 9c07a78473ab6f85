/*
 * Holds one poll option that Gson maps from JSON and that Android passes between components as a
 * Parcelable. Only index, text, name and isCorrect go through the parcel, so percent, selection,
 * isSelected and percentInt return to their defaults after unparceling.
 */
package co.valmera.app.data.model.antmedia

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class OptionData(
    @Expose @SerializedName("index") val index: String?,
    @Expose @SerializedName("text") var text: String?,
    @Expose @SerializedName("name") var name: String?,
    @Expose @SerializedName("isCorrect") val isCorrect: Boolean?,
): Parcelable {

    @SerializedName("percentInt") private var percentInt: Int? = null
    @SerializedName("isSelected") var isSelected: Boolean? = false

    /**
     * Takes its value from percent by truncating toward zero, so 66.7f gives 66, and gives null
     * when percent is null.
     */
    fun getPercentInt(): Int? {
        return percent?.toInt()
    }

    fun setPercentInt(percentInt: Int?) {
        this.percentInt = percentInt
    }

    @SerializedName("percent") var percent: Float? = 0f
    @SerializedName("selection") var selection: Int? =
        -1

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(index)
        parcel.writeString(text)
        parcel.writeString(name)
        // A presence flag comes before the value
        if (isCorrect == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isCorrect) 1 else 0)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<OptionData> {
        /**
         * Reads in the same order that writeToParcel writes. A flag of 0 gives a null isCorrect;
         * otherwise the next int gives true when it is non-zero.
         */
        override fun createFromParcel(parcel: Parcel): OptionData = OptionData(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 }
        )
        override fun newArray(size: Int): Array<OptionData?> = arrayOfNulls(size)
    }

}
