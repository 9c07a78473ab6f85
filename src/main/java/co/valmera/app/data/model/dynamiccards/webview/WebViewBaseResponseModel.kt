/*
 * Wraps a WebViewModel under the GraphQL "data" key on top of the shared base response. It parcels
 * the base fields first and the payload after them, the same order in which the Parcel constructor
 * reads them back.
 */
package co.valmera.app.data.model.dynamiccards.webview

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.base.GraphQLBaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WebViewBaseResponseModel() : GraphQLBaseResponseModel() {
    @Expose
    @SerializedName("data")
    var data: WebViewModel? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        readBaseFields(parcel)
        data = parcel.readParcelable(WebViewModel::class.java.classLoader)
    }

    companion object CREATOR : Parcelable.Creator<WebViewBaseResponseModel> {
        override fun createFromParcel(parcel: Parcel): WebViewBaseResponseModel {
            return WebViewBaseResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<WebViewBaseResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
