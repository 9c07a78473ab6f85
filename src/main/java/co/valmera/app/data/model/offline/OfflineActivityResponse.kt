/*
 * Response holding a data list of OfflineActivity records next to the BaseResponseModel fields;
 * the list is null when the key is absent.
 */
package co.valmera.app.data.model.offline

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OfflineActivityResponse : BaseResponseModel() {

    @SerializedName("data")
    @Expose
    var data: ArrayList<OfflineActivity>? = null
}
