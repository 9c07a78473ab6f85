/*
 * Carries one option's poll result, which is its index, percent and selection, as Gson maps it
 * from JSON and as Android passes it between components as a Parcelable. All three fields go
 * through the parcel, and a flag marks each nullable number, so a round trip keeps nulls as they
 * were.
 */
package co.valmera.app.data.model.antmedia

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PollResultData(
    @Expose @SerializedName("index") val index: String?,
    @Expose @SerializedName("percent") val percent: Float?,
    @Expose @SerializedName("selection") val selection: Int?,
):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(index)
        // Each nullable value is preceded by a presence flag
        if (percent == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeFloat(percent)
        }
        if (selection == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(selection)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PollResultData> {
        /**
         * Reads fields in exactly the order that writeToParcel writes them. A flag of 0 gives null
         * and reads no value, so a null percent followed by selection 3 reads back as the ints 0,
         * 1, 3 after the index string.
         */
        override fun createFromParcel(parcel: Parcel): PollResultData {
            return PollResultData(
                parcel.readString(),
                parcel.readInt().let { if(it == 0) null else parcel.readFloat() },
                parcel.readInt().let { if(it == 0) null else parcel.readInt() }
            )
        }

        override fun newArray(size: Int): Array<PollResultData?> {
            return arrayOfNulls(size)
        }
    }
}
