/*
 * Extends StudentBaseModel with a completion value and the student's attachments, for the students
 * listed inside a HomeworkDetail. One constructor copies an existing base student. The Parcel path
 * reads the base fields through super(parcel) and then this class's two fields, in the same order
 * writeToParcel uses.
 */
package co.valmera.app.data.model.homework

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.notices.history.Attachment
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class HomeworkStudentModel : StudentBaseModel {

    @SerializedName("isCompleted")
    @Expose
    var isCompleted = 0

    @SerializedName("attachments")
    @Expose
    var attachmentList: ArrayList<Attachment>? = null

    /**
     * Copies only the base properties listed here, so a property added to StudentBaseModel is not
     * carried over unless it is added to this list. isCompleted starts at 0 and attachmentList at
     * null.
     */
    constructor(studentBaseModel: StudentBaseModel) {
        this.studentId = studentBaseModel.studentId
        this.id = studentBaseModel.id
        this.name = studentBaseModel.name
        this.bio = studentBaseModel.bio
        this.course = studentBaseModel.course
        this.dob = studentBaseModel.dob
        this.email = studentBaseModel.email
        this.imageUrl = studentBaseModel.imageUrl
        this.mobile = studentBaseModel.mobile
        this.signedUp = studentBaseModel.signedUp
        this.type = studentBaseModel.type
    }

    /**
     * Private and reached only through CREATOR. Its reads must stay in step with writeToParcel.
     */
    private constructor(parcel: Parcel) : super(parcel) {
        isCompleted = parcel.readInt()
        if (parcel.readByte().toInt() == 1) {
            attachmentList = ArrayList()
            // The list is created first because readList fills a given list. The cast adapts it to
            // readList's parameter type.
            parcel.readList(attachmentList as MutableList<Any?>, Attachment::class.java.classLoader)
        } else {
            attachmentList = null
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(isCompleted)
        // A presence byte precedes the list: 0 means null and nothing follows, while 1 means
        // writeList output follows. This is the same scheme HomeworkDetail uses.
        if (attachmentList == null) {
            parcel.writeByte(0.toByte())
        } else {
            parcel.writeByte(1.toByte())
            parcel.writeList(attachmentList)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HomeworkStudentModel> {
        override fun createFromParcel(parcel: Parcel): HomeworkStudentModel {
            return HomeworkStudentModel(parcel)
        }

        override fun newArray(size: Int): Array<HomeworkStudentModel?> {
            return arrayOfNulls(size)
        }
    }
}
