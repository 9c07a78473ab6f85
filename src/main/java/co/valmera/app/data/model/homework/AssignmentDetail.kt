/*
 * Describes one assignment as Gson reads it from JSON, and lets it be passed between Android
 * components as a Parcelable. A Parcel stores values by position only, so the parcel constructor
 * and writeToParcel must handle the same fields in the same order. Each nullable list is preceded
 * by a presence byte. Only some of the fields are parceled.
 */
package co.valmera.app.data.model.homework

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.notices.history.Attachment
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AssignmentDetail(): Parcelable  {

    @Expose
    @SerializedName("id")
    var id: Int? = -1

    @Expose
    @SerializedName("filters")
    var filters : ArrayList<StatusFilterModel>? = null

    @Expose
    @SerializedName("topic")
    var topic : String? = null

    @Expose
    @SerializedName("notes")
    var notes : String? = null

    @Expose
    @SerializedName("lateSubmission")
    var lateSubmission : Int = -1

    @Expose
    @SerializedName("submissionDate")
    var submissionDate : Long = -1

    @SerializedName("startDate")
    var startDate : Long = -1

    @Expose
    @SerializedName("tutorName")
    var tutorName : String? = null

    @Expose
    @SerializedName("attachments")
    var attachments : ArrayList<Attachment>? = null

    @Expose
    @SerializedName("totalStudents")
    var totalStudents : Int = -1

    @Expose
    @SerializedName("pending")
    var pending : Int = -1

    @Expose
    @SerializedName("submitted")
    var submitted : Int = -1

    @Expose
    @SerializedName("approved")
    var approved : Int = -1

    @Expose
    @SerializedName("rejected")
    var rejected : Int = -1

    @Expose
    @SerializedName("notSubmitted")
    var notSubmitted : Int = -1

    @Expose
    @SerializedName("isAllSelected")
    var allSelected : Int = -1

    @Expose
    @SerializedName("status")
    var status : String? = null

    @Expose
    @SerializedName("unselectedStudents")
    var unselectedStudents : ArrayList<Int>? = null

    @Expose
    @SerializedName("selectedStudents")
    var selectedStudents : ArrayList<Int>? = null

    @Expose
    @SerializedName("totalStudentsInBatch")
    var totalStudentsInBatch : Int = -1

    @Expose
    @SerializedName("isApproveAssignment")
    var isApproveAssignment : Int = -1

    @Expose
    @SerializedName("sendSms")
    var sendSms : Int = -1

    @Expose
    @SerializedName("notifyAfterDeadline")
    var notifyAfterDeadline : Int = -1

    /**
     * Reads values back in exactly the order writeToParcel wrote them; reading one out of place
     * shifts every later value. Fields it never reads, such as filters, the status counts and
     * isApproveAssignment, keep their defaults of null or -1.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        topic = parcel.readString()
        notes = parcel.readString()
        lateSubmission = parcel.readInt()
        submissionDate = parcel.readLong()
        startDate = parcel.readLong()
        tutorName = parcel.readString()
        // A byte of 1 means a list follows, and 0 means the sender had null. For example, an empty
        // list is written as 1 followed by size 0 and comes back as an empty ArrayList, while null
        // is written as 0 alone and comes back as null.
        if (parcel.readByte() == 1.toByte()) {
            attachments = ArrayList()
            parcel.readList(attachments as List<*>, Attachment::class.java.classLoader)
        } else {
            attachments = null
        }
        allSelected = parcel.readInt()
        status = parcel.readString()
        if (parcel.readByte() == 1.toByte()) {
            unselectedStudents = ArrayList()
            parcel.readList(unselectedStudents as List<*>, Int::class.java.classLoader)
        } else {
            unselectedStudents = null
        }
        if (parcel.readByte() == 1.toByte()) {
            selectedStudents = ArrayList()
            parcel.readList(selectedStudents as List<*>, Int::class.java.classLoader)
        } else {
            selectedStudents = null
        }
        totalStudentsInBatch = parcel.readInt()
        sendSms = parcel.readInt()
        notifyAfterDeadline = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id ?: 0)
        dest.writeString(topic)
        dest.writeString(notes)
        dest.writeInt(lateSubmission)
        dest.writeLong(submissionDate)
        dest.writeLong(startDate)
        dest.writeString(tutorName)
        // The elvis branch writes 0 only when the list is null. When the block runs, let returns
        // Unit, which is non-null, so the fallback is skipped.
        attachments?.let {
            dest.writeByte(1)
            dest.writeList(attachments)
        }?: dest.writeByte(0)
        dest.writeInt(allSelected)
        dest.writeString(status)
        unselectedStudents?.let {
            dest.writeByte(1)
            dest.writeList(it)
        } ?: dest.writeByte(0)
        selectedStudents?.let {
            dest.writeByte(1)
            dest.writeList(it)
        } ?: dest.writeByte(0)
        dest.writeInt(totalStudentsInBatch)
        dest.writeInt(sendSms)
        dest.writeInt(notifyAfterDeadline)
    }

    /**
     * No file descriptors are written, so the contents mask is 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this creator through the static CREATOR field that a companion object with
     * this name yields on the JVM. createFromParcel passes straight to the parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<AssignmentDetail> {
        override fun createFromParcel(parcel: Parcel): AssignmentDetail {
            return AssignmentDetail(parcel)
        }

        override fun newArray(size: Int): Array<AssignmentDetail?> {
            return arrayOfNulls(size)
        }
    }


}
