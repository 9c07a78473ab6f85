/*
 * Maps the tabs response. Its data holds the help call card, a subscription FixedModel, the list
 * of BottomTabs and a reviewer flag.
 */
package co.valmera.app.data.model.tabs

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel

import java.util.ArrayList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BottomTabsResponse : BaseResponseModel() {

    @Expose
    @SerializedName("data")
    var data: NameIdV2Model? = null

    inner class NameIdV2Model {
        @Expose
        @SerializedName("callHelp")
        var callHelp: CallHelpModel? = null

        @Expose
        @SerializedName("subscription")
        var subscription: FixedModel? = null

        /**
         * The private setter leaves assignment to Gson's reflection. Other code can read the list
         * or change its contents but cannot replace it.
         */
        @Expose
        @SerializedName("tabs")
        var tabs: ArrayList<BottomTabs>? = null
            private set

        @Expose
        @SerializedName("isReviewer")
        var isReviewer: Int = -1
    }

}
