/*
 * Poll data that Gson fills from JSON through the SerializedName keys and that is passed between
 * Android components as a Parcel. The parcel constructor reads fields in the same order
 * writeToParcel writes them: two longs, then two strings, the flagged option list, the flagged
 * duration, two strings and the flagged correct answer. Any reordering in one place must be copied
 * in the other, or later fields are read from the wrong bytes.
 */
package co.valmera.app.data.model.antmedia

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CreatedPollData(

    @Expose @SerializedName("pollId") val pollId: Long,
    @Expose @SerializedName("createdAt") val createdAt: Long,
    @Expose @SerializedName("sessionId") val sessionId: String,
    @Expose @SerializedName("question") val question: String?,
    @Expose @SerializedName("options") val optionList: ArrayList<OptionData>?,
    @Expose @SerializedName("duration") var duration: Int?,
    @SerializedName("type") val type: String?,
    @Expose @SerializedName("kind") val kind: String?,
    @Expose @SerializedName("correctAnswer") val correctAnswer: Int?
) : Parcelable {
    // Nullable values are preceded by a presence flag (0 = null, 1 = present)
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString(),
        if (parcel.readInt() == 0) null else {
            // The option count comes after the presence flag. For example, flag 1 and size 3 lead
            // to three OptionData reads in a row from the same parcel.
            val size = parcel.readInt()
            val list = ArrayList<OptionData>(size)
            for (index in 0 until size) {
                list.add(OptionData.CREATOR.createFromParcel(parcel))
            }
            list
        },
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(pollId)
        parcel.writeLong(createdAt)
        // sessionId is non-null by its type, so the parcel constructor reads it back with !!.
        parcel.writeString(sessionId)
        parcel.writeString(question)
        // Layout is flag, then size, then each option's own fields, matching the read loop in the
        // constructor.
        val optionList = this.optionList
        if (optionList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(optionList.size)
            for (option in optionList) {
                option.writeToParcel(parcel, flags)
            }
        }
        // duration is a var, so it is copied to a local before the null check to let it smart-cast
        // to Int.
        val duration = this.duration
        if (duration == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(duration)
        }
        parcel.writeString(type)
        parcel.writeString(kind)
        // Same flag-then-value pattern: null writes only 0, while an answer of 2 writes 1 and then
        // 2.
        val correctAnswer = this.correctAnswer
        if (correctAnswer == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(correctAnswer)
        }
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CreatedPollData> {
        override fun createFromParcel(parcel: Parcel): CreatedPollData {
            return CreatedPollData(parcel)
        }

        override fun newArray(size: Int): Array<CreatedPollData?> {
            return arrayOfNulls(size)
        }
    }
}
