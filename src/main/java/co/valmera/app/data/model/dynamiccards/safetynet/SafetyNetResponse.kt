/*
 * Holds the nonce, api key, project id and Play Integrity switch that arrive under data. Gson
 * parses these values, and they can be passed between components as a Parcelable. All four are
 * written and read in declaration order.
 */
package co.valmera.app.data.model.dynamiccards.safetynet

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import utils.AppConstants

/**
 * Because every parameter has a default, Kotlin also emits a no-argument constructor, so a field
 * missing from the JSON keeps its default, and isPlayIntegrityOn keeps
 * AppConstants.YesNo.NO.value.
 */
data class SafetyNetResponse(
    @SerializedName("nonce")
    @Expose
    var nonce: String? = null,

    @SerializedName("api_key")
    @Expose
    var apiKey: String? = null,

    @SerializedName("projectId")
    @Expose
    var projectId: String? = null,

    @SerializedName("isPlayIntegrityOn")
    @Expose
    var isPlayIntegrityOn: Int = AppConstants.YesNo.NO.value
) : Parcelable {
    /**
     * Starts from the defaults through this() and then overwrites each field in the order
     * writeToParcel used; isPlayIntegrityOn is read back as a raw int, so any value passes through
     * unchanged.
     */
    constructor(parcel: Parcel) : this() {
        nonce = parcel.readString()
        apiKey = parcel.readString()
        projectId = parcel.readString()
        isPlayIntegrityOn = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(nonce)
        parcel.writeString(apiKey)
        parcel.writeString(projectId)
        parcel.writeInt(isPlayIntegrityOn)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SafetyNetResponse> {
        override fun createFromParcel(parcel: Parcel): SafetyNetResponse {
            return SafetyNetResponse(parcel)
        }

        override fun newArray(size: Int): Array<SafetyNetResponse?> {
            return arrayOfNulls(size)
        }
    }

}
