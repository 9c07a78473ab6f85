/*
 * Holds ten integer permission flags for a batch co-owner and moves them as JSON through Gson or
 * between Android components as a Parcelable. The secondary constructor reads the flags from a
 * Parcel in exactly the order writeToParcel writes them, and CREATOR calls that constructor to
 * rebuild instances. The PERMISSIONS enum lists the same ten JSON key names, so code can refer to
 * a flag by its key. To add a permission, add the field, read it and write it at the same position
 * in both Parcel methods, and add its enum entry.
 */
package co.valmera.app.data.model.batch.list

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Each flag defaults to 0 when JSON omits it or the object is built empty.
 */
class BatchCoownerSettings() : Parcelable {
    @SerializedName("feePermission")
    @Expose
    var feePermission: Int = 0

    @SerializedName("attendancePermission")
    @Expose
    var attendancePermission: Int = 0

    @SerializedName("announcementPermission")
    @Expose
    var announcementPermission: Int = 0

    @SerializedName("testPermission")
    @Expose
    var testPermission: Int = 0

    @SerializedName("batchEditPermission")
    @Expose
    var batchEditPermission: Int = 0

    @SerializedName("studentManagementPermission")
    @Expose
    var studentManagementPermission: Int = 0

    @SerializedName("resourceManagementPermission")
    @Expose
    var resourceManagementPermission: Int = 0

    @SerializedName("homeworkManagementPermission")
    @Expose
    var homeworkManagementPermission: Int = 0

    @SerializedName("studyMaterialPermission")
    @Expose
    var studyMaterialPermission: Int = 0

    @SerializedName("liveClassesManagementPermission")
    @Expose
    var liveClassesManagementPermission: Int = 0

    /**
     * Parcel has no field names, so each readInt must line up with the matching writeInt in
     * writeToParcel; swapping two lines here would silently exchange those permissions.
     */
    constructor(parcel: Parcel) : this() {
        feePermission = parcel.readInt()
        attendancePermission = parcel.readInt()
        announcementPermission = parcel.readInt()
        testPermission = parcel.readInt()
        batchEditPermission = parcel.readInt()
        studentManagementPermission = parcel.readInt()
        resourceManagementPermission = parcel.readInt()
        homeworkManagementPermission = parcel.readInt()
        studyMaterialPermission = parcel.readInt()
        liveClassesManagementPermission = parcel.readInt()
    }

    /**
     * The write order is fee, attendance, announcement, test, batch edit, student, resource,
     * homework, study material, live classes, and the constructor above reads in that same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(feePermission)
        parcel.writeInt(attendancePermission)
        parcel.writeInt(announcementPermission)
        parcel.writeInt(testPermission)
        parcel.writeInt(batchEditPermission)
        parcel.writeInt(studentManagementPermission)
        parcel.writeInt(resourceManagementPermission)
        parcel.writeInt(homeworkManagementPermission)
        parcel.writeInt(studyMaterialPermission)
        parcel.writeInt(liveClassesManagementPermission)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR, so Android finds it as the static CREATOR field that
     * Parcelable requires.
     */
    companion object CREATOR : Parcelable.Creator<BatchCoownerSettings> {
        override fun createFromParcel(parcel: Parcel): BatchCoownerSettings {
            return BatchCoownerSettings(parcel)
        }

        override fun newArray(size: Int): Array<BatchCoownerSettings?> {
            return arrayOfNulls(size)
        }
    }

    enum class PERMISSIONS(val value:String) {
        FEE("feePermission"),
        ATTENDANCE("attendancePermission"),
        ANNOUNCEMENT("announcementPermission"),
        TEST("testPermission"),
        BATCH_EDIT("batchEditPermission"),
        STUDENT_MANAGEMENT("studentManagementPermission"),
        RESOURCE_MANAGEMENT("resourceManagementPermission"),
        HOMEWORK_MANAGEMENT("homeworkManagementPermission"),
        STUDY_MATERIAL_MANAGEMENT("studyMaterialPermission"),
        LIVE_CLASS_MANAGEMENT("liveClassesManagementPermission")
    }
}
