package co.valmera.app.data.model.common.deeplink

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Where a tap leads: the screen key that DeeplinkNavigator routes and the parameters that screen reads.
 */
@Parcelize
open class DeeplinkModel(
    @SerializedName("screen") var screen: String? = null,
    @SerializedName("paramOne") var paramOne: String? = null,
    @SerializedName("paramTwo") var paramTwo: String? = null,
    @SerializedName("paramThree") var paramThree: String? = null,
    @SerializedName("paramFour") var paramFour: String? = null,
    @SerializedName("paramFive") var paramFive: String? = null,
    @SerializedName("paramSource") var paramSource: String? = null,
    @SerializedName("clickSource") var clickSource: String? = null,
    // the after-class screen's rejoin link
    @SerializedName("paramSix") var paramSix: String? = null,
    @SerializedName("paramList") var paramList: String? = null
) : Parcelable
