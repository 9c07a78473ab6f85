/*
 * Wraps a Gson response: the JSON "data" object is read into BatchContentModel, whose
 * "courseContent" array becomes a list of ContentBaseModel.
 */
package co.valmera.app.data.model.videostore.content

import co.valmera.app.data.model.base.BaseResponseModel

import java.util.ArrayList

import com.google.gson.annotations.SerializedName

class GetBatchContentModel : BaseResponseModel() {

    @SerializedName("data")
    var batchContentModel: BatchContentModel? = null

    class BatchContentModel {
        @SerializedName("courseContent")
        var contentList: ArrayList<ContentBaseModel>? = null
    }
}
