/*
 * Holds a feedback card: title, heading and subHeading texts, a view-all action, a deeplink, a
 * list of FeedbackOptionsModel choices and a maxSelection limit, plus selectedValue and submitted.
 * Gson fills the annotated fields. writeToParcel and the Parcel constructor copy them in the
 * sequence title, viewAll, heading, subHeading, deeplink, maxSelection, options.
 */
package co.valmera.app.data.model.dynamiccards.Feedback

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.dynamiccards.CTAModel
import co.valmera.app.data.model.dynamiccards.FeedbackOptionsModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

@SuppressLint("ParcelCreator")
class FeedbackModel() : Parcelable {

    // Local UI state; not serialized and not written to the parcel
    var selectedValue: String? = null

    /**
     * Like selectedValue, this comes back null after a Parcel round trip, so any value set here is
     * lost when the card is rebuilt from a Parcel.
     */
    var submitted: String? = null

    @SerializedName("maxSelection")
    @Expose
    var maxSelection: Int = -1

    @SerializedName("options")
    @Expose
    var options: ArrayList<FeedbackOptionsModel>? = arrayListOf()

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("viewAll")
    @Expose
    var viewAll: CTAModel? = null

    @SerializedName("heading")
    @Expose
    var heading: String? = null

    @SerializedName("subHeading")
    @Expose
    var subHeading: String? = null

    @SerializedName("deeplink")
    @Expose
    var deeplink: DeeplinkModel? = null

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        viewAll = parcel.readParcelable<CTAModel>(CTAModel::class.java.classLoader)
        heading = parcel.readString()
        subHeading = parcel.readString()
        deeplink = parcel.readParcelable<DeeplinkModel>(DeeplinkModel::class.java.classLoader)
        // Read as a raw int between deeplink and options, so a mismatch with writeToParcel would
        // also misread options.
        maxSelection = parcel.readInt()
        options = parcel.createTypedArrayList(FeedbackOptionsModel.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeParcelable(viewAll, flags)
        parcel.writeString(heading)
        parcel.writeString(subHeading)
        parcel.writeParcelable(deeplink, flags)
        parcel.writeInt(maxSelection)
        parcel.writeTypedList(options)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FeedbackModel> {
        override fun createFromParcel(parcel: Parcel): FeedbackModel {
            return FeedbackModel(parcel)
        }

        override fun newArray(size: Int): Array<FeedbackModel?> {
            return arrayOfNulls(size)
        }
    }
}
