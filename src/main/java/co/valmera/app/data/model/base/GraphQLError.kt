/*
 * Parcelable holder for a single error message, so it can travel in a Bundle or Intent. The Parcel
 * constructor reads exactly the one string that writeToParcel writes.
 */
package co.valmera.app.data.model.base

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GraphQLError() : Parcelable {

    @SerializedName("message")
    @Expose
    var message: String? = null

    constructor(parcel: Parcel) : this() {
        message = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeString accepts null and readString returns it as null, so a missing message
        // survives the round trip.
        parcel.writeString(message)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android's Parcelable machinery finds it as the static creator field.
     */
    companion object CREATOR : Parcelable.Creator<GraphQLError> {
        override fun createFromParcel(parcel: Parcel): GraphQLError {
            return GraphQLError(parcel)
        }

        override fun newArray(size: Int): Array<GraphQLError?> {
            return arrayOfNulls(size)
        }
    }
}
