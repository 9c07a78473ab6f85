/*
 * Holds one batch as Gson parses it from the JSON keys named in the SerializedName annotations,
 * and lets list screens treat it as a selectable item through getItemId, getItemName and the
 * selection pair. The Parcel constructor and writeToParcel move the scalar fields through a Parcel
 * in one fixed order, and the CREATOR companion rebuilds instances from that stream. The five
 * lists are never written, so a rebuilt copy holds them at their declared defaults. Before
 * parsing, number fields start at -1 and strings start empty.
 */
package co.valmera.app.data.model.batchV2

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.batch.overview.Timing
import co.valmera.app.data.model.batch.settings.BatchOwner
import co.valmera.app.data.model.notices.history.NoticeHistory
import co.valmera.app.ui.base.Selectable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class BatchListV2() : Selectable, Cloneable {

    @Expose
    @SerializedName("batchId")
    var batchId: Int? = -1

    @Expose
    @SerializedName("batchCode")
    var batchCode: String? = ""

    @Expose
    @SerializedName("batchName")
    var batchName: String? = ""

    @Expose
    @SerializedName("imageUrl")
    var imageUrl: String? = ""

    @Expose
    @SerializedName("createdDate")
    var createdDate: String? = ""

    @Expose
    @SerializedName("name")
    var name: String? = ""

    /**
     * Non-null Int fields like this one keep -1 when the JSON omits the key, so callers see -1
     * rather than 0 for a missing value.
     */
    @Expose
    @SerializedName("batchType")
    var batchType  = -1

    @Expose
    @SerializedName("isArchive")
    var isArchive  = -1

    @Expose
    @SerializedName("subjectId")
    var subjectId  = -1

    @Expose
    @SerializedName("courseName")
    var courseName: String? = ""

    @Expose
    @SerializedName("categoryId")
    var categoryId = -1

    @Expose
    @SerializedName("courseId")
    var courseId  = -1

    @Expose
    @SerializedName("categoryName")
    var categoryName: String? = ""

    @Expose
    @SerializedName("announcementTabActive")
    var announcementTabActive  = -1

    @Expose
    @SerializedName("batchStudyMaterialUrl")
    var batchStudyMaterialUrl: String? = ""

    @Expose
    @SerializedName("ownerId")
    var ownerId: Int? = -1

    @Expose
    @SerializedName("ownerName")
    var ownerName: String? = ""

    @Expose
    @SerializedName("ownerPremiumStatus")
    var ownerPremiumStatus  = -1

    @Expose
    @SerializedName("subjectName")
    var subjectName: String? = ""

    @Expose
    @SerializedName("currentStudentsCount")
    var currentStudentsCount  = -1

    @Expose
    @SerializedName("requestedStudentsCount")
    var requestedStudentsCount = -1

    @Expose
    @SerializedName("presentNo")
    var presentNo  = -1

    @Expose
    @SerializedName("absentNo")
    var absentNo = -1

    @Expose
    @SerializedName("timings")
    var timings: ArrayList<Timing>? = null

    @Expose
    @SerializedName("students")
    var students: ArrayList<StudentBaseModel>? = null

    /**
     * Unlike the other lists, this one starts as an empty list, so it stays non-null unless the
     * JSON explicitly sets it to null.
     */
    @Expose
    @SerializedName("subjects")
    var subjects: ArrayList<NameId>? = ArrayList()

    @Expose
    @SerializedName("coowners")
    var coowners: ArrayList<BatchOwner>? = null

    @Expose
    @SerializedName("announcement")
    var announcements: ArrayList<NoticeHistory>? = null
    /**
     * Has no Expose or SerializedName annotation, so it is UI state: a Gson instance limited to
     * Expose fields skips it, while the Parcel methods still carry it.
     */
    var isSelected: Boolean? = false

    /**
     * Returns the id as text, and a null batchId yields the string "null".
     */
    override fun getItemId(): String {
        return batchId.toString()
    }

    /**
     * Parses with toInt, so a null argument clears batchId and a non-numeric string such as "abc"
     * throws NumberFormatException.
     */
    fun setItemId(itemId: String?) {
        batchId = itemId?.toInt()
    }

    override fun getItemName(): String {
        return batchName.toString()
    }

    /**
     * A null selection counts as not selected.
     */
    override fun isSelected(): Boolean {
        return isSelected == true
    }

    override fun setIsSelected(isSelected: Boolean) {
        this.isSelected = isSelected
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares the same list objects and editing
     * students on a copy also changes the original.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding or moving a field on
     * one side without the other shifts every later read. The nullable Ints and the Boolean go
     * through readValue, so a null that was written comes back as null.
     */
    constructor(`in`: Parcel) : this() {
        batchId = `in`.readValue(Int::class.java.classLoader) as? Int
        batchCode = `in`.readString()
        batchName = `in`.readString()
        imageUrl = `in`.readString()
        createdDate = `in`.readString()
        name = `in`.readString()
        batchType = `in`.readInt()
        isArchive = `in`.readInt()
        subjectId = `in`.readInt()
        courseName = `in`.readString()
        categoryId = `in`.readInt()
        courseId = `in`.readInt()
        categoryName = `in`.readString()
        announcementTabActive = `in`.readInt()
        batchStudyMaterialUrl = `in`.readString()
        ownerId = `in`.readValue(Int::class.java.classLoader) as? Int
        ownerName = `in`.readString()
        ownerPremiumStatus = `in`.readInt()
        subjectName = `in`.readString()
        currentStudentsCount = `in`.readInt()
        requestedStudentsCount = `in`.readInt()
        presentNo = `in`.readInt()
        absentNo = `in`.readInt()
        isSelected = `in`.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    /**
     * Writes only the scalar fields and leaves out timings, students, subjects, coowners and
     * announcements.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(batchId)
        dest.writeString(batchCode)
        dest.writeString(batchName)
        dest.writeString(imageUrl)
        dest.writeString(createdDate)
        dest.writeString(name)
        dest.writeInt(batchType)
        dest.writeInt(isArchive)
        dest.writeInt(subjectId)
        dest.writeString(courseName)
        dest.writeInt(categoryId)
        dest.writeInt(courseId)
        dest.writeString(categoryName)
        dest.writeInt(announcementTabActive)
        dest.writeString(batchStudyMaterialUrl)
        dest.writeValue(ownerId)
        dest.writeString(ownerName)
        dest.writeInt(ownerPremiumStatus)
        dest.writeString(subjectName)
        dest.writeInt(currentStudentsCount)
        dest.writeInt(requestedStudentsCount)
        dest.writeInt(presentNo)
        dest.writeInt(absentNo)
        dest.writeValue(isSelected)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Rebuilds instances from a Parcel through the Parcel constructor, and newArray returns an
     * array whose slots all start as null.
     */
    companion object CREATOR : Parcelable.Creator<BatchListV2> {
        override fun createFromParcel(parcel: Parcel): BatchListV2 {
            return BatchListV2(parcel)
        }

        override fun newArray(size: Int): Array<BatchListV2?> {
            return arrayOfNulls(size)
        }
    }

}
