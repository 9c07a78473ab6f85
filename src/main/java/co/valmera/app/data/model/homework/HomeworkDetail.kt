/*
 * Adds the detail view's fields on top of Homework: SMS and deadline flags, a creation time, two
 * attachment lists and the assigned students. Both parcel methods handle the Homework part first
 * through super and then the fields below, in the same order on each side. Each list is guarded by
 * a presence byte, so a null list and an empty list survive the round trip as different values.
 */
package co.valmera.app.data.model.homework

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.notices.history.Attachment
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class HomeworkDetail : Homework {

    @SerializedName("sendSMS")
    @Expose
    var isSendSMS = false

    @SerializedName("lateSubmission")
    @Expose
    var lateSubmission = 0

    @SerializedName("isActive")
    @Expose
    var isActive = 0

    @SerializedName("createdAt")
    @Expose
    var createdAt : String? = null

    @SerializedName("attachments")
    @Expose
    var attachmentList : ArrayList<Attachment>? = null

    @SerializedName("studentAttachments")
    @Expose
    var studentAttachments : ArrayList<Attachment>? = null

    @SerializedName("students")
    @Expose
    var studentsList : ArrayList<HomeworkStudentModel>? = null

    @SerializedName("notifyAfterDeadline")
    @Expose
    var notifyAfterDeadline = 0

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel) {
        isSendSMS = parcel.readByte().toInt() == 1
        lateSubmission = parcel.readInt()
        isActive = parcel.readInt()
        createdAt = parcel.readString()
        // With presence byte 0, nothing else is read and the list stays null. With byte 1, a list
        // follows, possibly of size 0, which rebuilds as an empty ArrayList.
        if (parcel.readByte().toInt() == 1) {
            attachmentList = ArrayList()
            // readList appends into an existing list rather than returning a new one, which is why
            // the ArrayList is created just before this call.
            parcel.readList(attachmentList as List<Attachment>, Attachment::class.java.classLoader)
        } else {
            attachmentList = null
        }
        if (parcel.readByte().toInt() == 1) {
            studentAttachments = ArrayList()
            parcel.readList(studentAttachments as List<Attachment>, Attachment::class.java.classLoader)
        } else {
            studentAttachments = null
        }
        if (parcel.readByte().toInt() == 1) {
            studentsList = ArrayList()
            // Each student is rebuilt through HomeworkStudentModel's own CREATOR. That creator
            // reads the StudentBaseModel part and then the student's completion flag and
            // attachments.
            parcel.readList(studentsList as List<HomeworkStudentModel>, HomeworkStudentModel::class.java.classLoader)
        } else {
            studentsList = null
        }
        // This field is last on both the read and the write side. Any field added later must go
        // after it in both methods.
        notifyAfterDeadline = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The parent's fields must come first, because the Parcel constructor calls super(parcel)
        // before reading anything of its own.
        super.writeToParcel(parcel, flags)
        parcel.writeByte(if (isSendSMS) 1.toByte() else 0.toByte())
        parcel.writeInt(lateSubmission)
        parcel.writeInt(isActive)
        parcel.writeString(createdAt)
        if (attachmentList == null) {
            parcel.writeByte(0.toByte())
        } else {
            parcel.writeByte(1.toByte())
            parcel.writeList(attachmentList)
        }
        if (studentAttachments == null) {
            parcel.writeByte(0.toByte())
        } else {
            parcel.writeByte(1.toByte())
            parcel.writeList(studentAttachments)
        }
        if (studentsList == null) {
            parcel.writeByte(0.toByte())
        } else {
            parcel.writeByte(1.toByte())
            parcel.writeList(studentsList)
        }
        parcel.writeInt(notifyAfterDeadline)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HomeworkDetail> {
        override fun createFromParcel(parcel: Parcel): HomeworkDetail {
            return HomeworkDetail(parcel)
        }

        override fun newArray(size: Int): Array<HomeworkDetail?> {
            return arrayOfNulls(size)
        }
    }
}
