package co.valmera.app.data.model.base

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class GraphQLBaseResponseModel() : Parcelable {

    @SerializedName("newPosition")
    @Expose
    var newPosition: Int? = null

    @SerializedName("errors")
    @Expose
    var errors: GraphQLError? = null

    /**
     * Fields are read back in the order writeToParcel wrote them, first newPosition and then
     * errors.
     */
    constructor(parcel: Parcel) : this() {
        readBaseFields(parcel)
    }

    /**
     * Reads newPosition then errors; a subclass that calls super.writeToParcel calls this at the
     * same point of its parcel constructor.
     */
    protected fun readBaseFields(parcel: Parcel) {
        // Written with writeValue so a null position keeps the parcel aligned
        newPosition = parcel.readValue(Int::class.java.classLoader) as? Int
        errors = parcel.readParcelable(GraphQLError::class.java.classLoader)
    }


    /**
     * Changing the order of these writes breaks the constructor that reads them back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(newPosition)
        // When errors is null, writeParcelable records a null that readParcelable restores as
        // null.
        parcel.writeParcelable(errors, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android needs this CREATOR to rebuild the object from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<GraphQLBaseResponseModel> {
        override fun createFromParcel(parcel: Parcel): GraphQLBaseResponseModel {
            return GraphQLBaseResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<GraphQLBaseResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
