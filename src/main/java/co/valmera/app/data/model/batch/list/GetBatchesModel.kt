/*
 * Gson response whose "data" object holds a count and a list of batch models, added to the base
 * response fields.
 */
package co.valmera.app.data.model.batch.list

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.BatchBaseModel

import java.util.ArrayList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetBatchesModel : BaseResponseModel() {
    @SerializedName("data")
    @Expose
    var batchesModel: BatchesModel? = null

    /**
     * count comes from its own key and is not worked out from the size of batchesList.
     */
    inner class BatchesModel {
        @SerializedName("count")
        @Expose
        var count: Int = 0

        @SerializedName("batches")
        @Expose
        var batchesList: ArrayList<BatchBaseModel>? = null
    }
}
