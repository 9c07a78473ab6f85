/*
 * Server response that adds, on top of the BaseResponseModel fields, a data object holding the
 * list of store tabs.
 */
package co.valmera.app.data.model.videostore.storetabs

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TabsListModel(
    @SerializedName("data")
    @Expose
    var tabsData: TabsData
    ) : BaseResponseModel() {

    data class TabsData(
        @SerializedName("tabs")
        @Expose
        var tabs: ArrayList<TabModel>
    )
}
