/*
 * Holds one card's title, view-all action, deeplink and list of ContentResponseModel items as
 * parsed by Gson, and copies them to and from a Parcel. The Parcel sequence comes from
 * writeToParcel, not from the order the fields are declared in: title, viewAll, deeplink, then
 * contents.
 */
package co.valmera.app.data.model.dynamiccards.Continue

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.dynamiccards.CTAModel
import co.valmera.app.data.model.dynamiccards.ContentResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

@SuppressLint("ParcelCreator")
class ContinueLearningModel() : Parcelable {
    @SerializedName("contents")
    @Expose
    var contents: ArrayList<ContentResponseModel>? = arrayListOf()

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("viewAll")
    @Expose
    var viewAll: CTAModel? = null

    @SerializedName("deeplink")
    @Expose
    var deeplink: DeeplinkModel? = null

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        viewAll = parcel.readParcelable<CTAModel>(CTAModel::class.java.classLoader)
        deeplink = parcel.readParcelable<DeeplinkModel>(DeeplinkModel::class.java.classLoader)
        // Read last because writeTypedList runs last, and each element is rebuilt through
        // ContentResponseModel.CREATOR.
        contents = parcel.createTypedArrayList(ContentResponseModel.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeParcelable(viewAll, flags)
        parcel.writeParcelable(deeplink, flags)
        parcel.writeTypedList(contents)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContinueLearningModel> {
        override fun createFromParcel(parcel: Parcel): ContinueLearningModel {
            return ContinueLearningModel(parcel)
        }

        override fun newArray(size: Int): Array<ContinueLearningModel?> {
            return arrayOfNulls(size)
        }
    }
}
