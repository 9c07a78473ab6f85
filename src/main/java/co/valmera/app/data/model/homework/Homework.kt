/*
 * Holds one homework record that Gson fills from the JSON keys named in each @SerializedName, and
 * that an Android Parcel can flatten and rebuild. writeToParcel writes the fields in a fixed
 * order, and the Parcel constructor reads them back in exactly that order. HomeworkDetail and
 * HomeworkItem call super on both sides and then append their own fields, so reordering anything
 * here also shifts what those subclasses read. The class is open so those subclasses can extend
 * it.
 */
package co.valmera.app.data.model.homework

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.TutorBaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class Homework() : Parcelable {
    @SerializedName("id")
    @Expose
    var id : Int = 0

    @SerializedName("topic")
    @Expose
    var topic : String? = null

    @SerializedName("batchCode")
    @Expose
    var batchCode : String? = null

    @SerializedName("assignedBy")
    @Expose
    var assignedByTutor : TutorBaseModel? = null

    @SerializedName("notes")
    @Expose
    var notes : String? = null

    @SerializedName("submissionDate")
    @Expose
    var submissionDate : Long = 0

    @SerializedName("attachmentsCount")
    @Expose
    var attachments : Int? = null

    @SerializedName("totalAssigned")
    @Expose
    var totalAssigned : Int? = null

    @SerializedName("totalSubmissions")
    @Expose
    var totalSubmissions : Int? = null

    /**
     * Gson fills this from the key "isCompleted". It is an Int rather than a Boolean, and null
     * when the key is absent.
     */
    @SerializedName("isCompleted")
    @Expose
    var isSubmitted : Int? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        topic = parcel.readString()
        batchCode = parcel.readString()
        assignedByTutor = parcel.readValue(TutorBaseModel::class.java.classLoader) as TutorBaseModel?
        notes = parcel.readString()
        submissionDate = parcel.readLong()
        // Each nullable Int is preceded by a presence byte
        attachments = if (parcel.readByte().toInt() == 0) null else parcel.readInt()
        totalAssigned = if (parcel.readByte().toInt() == 0) null else parcel.readInt()
        totalSubmissions = if (parcel.readByte().toInt() == 0) null else parcel.readInt()
        // The test is written the other way round, but it means the same thing: a non-zero
        // presence byte means an Int follows.
        isSubmitted = if (parcel.readByte().toInt() != 0) parcel.readInt() else null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(topic)
        parcel.writeString(batchCode)
        parcel.writeValue(assignedByTutor)
        parcel.writeString(notes)
        parcel.writeLong(submissionDate)
        // Each nullable Int is written as a presence byte, plus the value only when present. For
        // example, null becomes byte 0 with no Int after it, while 5 becomes byte 1 followed by 5.
        // The constructor relies on this to tell null apart from 0.
        if (attachments == null) {
            parcel.writeByte(0)
        } else {
            parcel.writeByte(1)
            parcel.writeInt(attachments!!)
        }
        if (totalAssigned == null) {
            parcel.writeByte(0)
        } else {
            parcel.writeByte(1)
            parcel.writeInt(totalAssigned!!)
        }
        if (totalSubmissions == null) {
            parcel.writeByte(0)
        } else {
            parcel.writeByte(1)
            parcel.writeInt(totalSubmissions!!)
        }
        if (isSubmitted == null) {
            parcel.writeByte(0)
        } else {
            parcel.writeByte(1)
            parcel.writeInt(isSubmitted!!)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable requires a creator, which Kotlin exposes as a static field named CREATOR. Each
     * subclass declares its own creator so that unparcelling yields the subclass type.
     */
    companion object CREATOR : Parcelable.Creator<Homework> {
        override fun createFromParcel(parcel: Parcel): Homework {
            return Homework(parcel)
        }

        override fun newArray(size: Int): Array<Homework?> {
            return arrayOfNulls(size)
        }
    }
}
