/*
 * Batch list response whose "data" object splits batches into two nullable lists, read from the
 * "totalBatches" and "onlineBatches" keys.
 */
package co.valmera.app.data.model.batch.list

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TotalBatchesModel : BaseResponseModel() {

    @SerializedName("data")
    @Expose
    var totalBatches: TotalBatches? = null

    inner class TotalBatches {
        @SerializedName("totalBatches")
        @Expose
        var batchesList: ArrayList<BatchList>? = null

        @SerializedName("onlineBatches")
        @Expose
        var onlineBatchList: ArrayList<BatchList>? = null
    }
}
