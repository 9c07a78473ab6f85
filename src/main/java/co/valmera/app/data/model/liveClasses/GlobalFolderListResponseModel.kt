/*
 * Gson response that adds a GlobalFolderDataModel under the "data" key to the base response
 * fields.
 */
package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.base.BaseResponseModel

import com.google.gson.annotations.SerializedName

class GlobalFolderListResponseModel : BaseResponseModel() {

    @SerializedName("data")
    var data: GlobalFolderDataModel? = null
}
