/*
 * Gson maps the response's "data" key to a LiveSession, which stays null if the key is missing.
 */
package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.base.BaseResponseModel

import com.google.gson.annotations.SerializedName

class CreateLiveSessionResponseModel : BaseResponseModel() {

    @SerializedName("data")
    var data: LiveSession? = null

    override fun toString(): String {
        return "CreateLiveSessionResponseModel(data=$data)"
    }
}
