package co.valmera.app.data.model.dynamiccards.courseIn

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.base.GraphQLBaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Parcels the base GraphQL fields first, then data; the parcel constructor must read them in that
 * same order.
 */
class CourseInResponseModel() : GraphQLBaseResponseModel(){
    @SerializedName("data")
    @Expose
    var data: CourseInBaseResponseModel? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(data, flags)
    }

    /**
     * Reads only data, so this constructor expects the superclass fields to have been consumed
     * already, or reads from the wrong position.
     */
    constructor(parcel: Parcel) : this() {
        data = parcel.readParcelable(CourseInBaseResponseModel::class.java.classLoader)
    }

    override fun describeContents(): Int {
        return 0
    }
    companion object CREATOR : Parcelable.Creator<CourseInResponseModel> {
        override fun createFromParcel(p0: Parcel): CourseInResponseModel {
            return CourseInResponseModel(p0)
        }

        override fun newArray(p0: Int): Array<CourseInResponseModel?> {
            return arrayOfNulls(p0)
        }

    }
}
