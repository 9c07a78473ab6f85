/*
 * Maps a response whose "data" key holds batch statistics, alongside BaseResponseModel's own
 * fields.
 */
package co.valmera.app.data.model.tests.stats

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BatchStatsModel : BaseResponseModel() {

    @SerializedName("data")
    @Expose
    var batchStats: BatchStats? = null
}
