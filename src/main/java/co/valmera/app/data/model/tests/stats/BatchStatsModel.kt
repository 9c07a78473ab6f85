package co.valmera.app.data.model.tests.stats

import co.valmera.app.data.model.base.BaseResponseModel
import ls.Expose
import ls.SerializedName

class BatchStatsModel : BaseResponseModel() {

    /**
     * The JSON key "data" maps to batchStats; it stays null when the response has no such key.
     */
    @SerializedName("data")
    @Expose
    var batchStats: BatchStats? = null
}
