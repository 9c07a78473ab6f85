/*
 * Maps a response whose body holds data.responseData, a list of InfoAdapterModel items, on top of
 * the shared BaseResponseModel fields. toString at each level prints the nested value for logging.
 */
package co.valmera.app.data.model.studentprofile.info

import co.valmera.app.data.model.base.BaseResponseModel

import java.util.ArrayList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class InfoResponseModel(
    @Expose
    @SerializedName("data")
    var data: Response
) : BaseResponseModel() {

    override fun toString(): String {
        return "InfoResponseModel(data=$data)"
    }

    class Response(
        @Expose
        @SerializedName("responseData")
        var responseData: ArrayList<InfoAdapterModel>
    ) {
        override fun toString(): String {
            return "InfoResponse(responseData=$responseData)"
        }
    }
}
