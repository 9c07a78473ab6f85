/*
 * Carries two strings that Gson serializes under the keys m and t, and that Android passes between
 * components as a Parcelable. The parcel writes and reads them in the same order, m then t.
 */
package co.valmera.app.data.model.hms

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class PinnedChatData(
    @Expose
    @SerializedName("m")
    var m: String = "",
    @Expose
    @SerializedName("t")
    var t: String = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(m)
        parcel.writeString(t)
    }

    companion object CREATOR : Parcelable.Creator<PinnedChatData> {
        override fun createFromParcel(parcel: Parcel): PinnedChatData {
            // Reads the strings in the order writeToParcel wrote them, so the first becomes m and
            // the second t.
            return PinnedChatData(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<PinnedChatData?> {
            return arrayOfNulls(size)
        }
    }
}
