package co.valmera.app.data.model.antmedia

import android.os.Parcel
import android.os.Parcelable
import ls.a_2
import ls.c_2

/**
 * Only the four constructor fields are parcelled, so isSelected, percent, selection and percentInt
 * come back at their defaults after unparcelling.
 */
data class OptionData(
    @a_2 @c_2("index") val index: String?,
    @a_2 @c_2("text") var text: String?,
    @a_2 @c_2("name") var name: String?,
    @a_2 @c_2("isCorrect") val isCorrect: Boolean?,
): Parcelable {

    @c_2("percentInt") private var percentInt: Int? = null
    @c_2("isSelected") var isSelected: Boolean? = false

    /**
     * Derived from percent by truncating toward zero, so 66.7f gives 66 and null percent gives
     * null.
     */
    fun getPercentInt(): Int? {
        return percent?.toInt()
    }

    fun setPercentInt(percentInt: Int?) {
        this.percentInt = percentInt
    }

    @c_2("percent") var percent: Float? = 0f
    @c_2("selection") var selection: Int? =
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
         * Reads must follow the exact write order in writeToParcel.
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
