/*
 * Wraps a CourseInBaseResponseModel under the data key of a response whose shared fields come from
 * GraphQLBaseResponseModel, and parcels both layers. The superclass part is written first and read
 * back first through readBaseFields, then data follows, so these two order-dependent steps must
 * stay paired.
 */
package co.valmera.app.data.model.dynamiccards.courseIn

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.base.GraphQLBaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CourseInResponseModel() : GraphQLBaseResponseModel(){
    @SerializedName("data")
    @Expose
    var data: CourseInBaseResponseModel? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(data, flags)
    }

    /**
     * Reads the superclass fields first, then data, as writeToParcel wrote them.
     */
    constructor(parcel: Parcel) : this() {
        readBaseFields(parcel)
        data = parcel.readParcelable(CourseInBaseResponseModel::class.java.classLoader)
    }

    override fun describeContents(): Int {
        return 0
    }
    /**
     * Because the companion object is named CREATOR, Kotlin emits a static CREATOR field on the
     * class, which Android needs to unparcel it.
     */
    companion object CREATOR : Parcelable.Creator<CourseInResponseModel> {
        override fun createFromParcel(p0: Parcel): CourseInResponseModel {
            return CourseInResponseModel(p0)
        }

        override fun newArray(p0: Int): Array<CourseInResponseModel?> {
            return arrayOfNulls(p0)
        }

    }
}
