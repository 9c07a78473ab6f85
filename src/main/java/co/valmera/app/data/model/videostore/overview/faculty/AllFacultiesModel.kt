/*
 * Groups a faculty listing, a list of recommended faculties and a permission object, all filled by
 * Gson, and lets the group travel in a Parcel. writeToParcel and the parcel constructor handle the
 * three fields in one fixed order. Each handles the nested values through their own Parcelable
 * code, so every nested type must be Parcelable. A field that is null on the write side comes back
 * null on the read side.
 */
package co.valmera.app.data.model.videostore.overview.faculty

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AllFacultiesModel() : Parcelable {
    @Expose
    @SerializedName("faculties")
    var facultiesModel: FacultiesModel? = null

    @Expose
    @SerializedName("recommendedFaculties")
    var recommendedFacultiesList: ArrayList<RecommendedFacultyModel>? = null

    @Expose
    @SerializedName("permission")
    var facultyPermissionModel: FacultyPermissionModel? = null

    constructor(parcel: Parcel) : this() {
        // Uses the nested class's loader so that the Parcel can resolve the class name written by
        // writeParcelable and find its CREATOR.
        facultiesModel = parcel.readParcelable(FacultiesModel::class.java.classLoader)
        recommendedFacultiesList = parcel.createTypedArrayList(RecommendedFacultyModel.CREATOR)
        facultyPermissionModel = parcel.readParcelable(FacultyPermissionModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(facultiesModel, flags)
        parcel.writeTypedList(recommendedFacultiesList)
        parcel.writeParcelable(facultyPermissionModel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AllFacultiesModel> {
        override fun createFromParcel(parcel: Parcel): AllFacultiesModel {
            return AllFacultiesModel(parcel)
        }

        override fun newArray(size: Int): Array<AllFacultiesModel?> {
            return arrayOfNulls(size)
        }
    }
}
