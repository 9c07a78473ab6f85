/*
 * Archive response whose "data" object carries nullable counts of assignments, online tests and
 * offline tests.
 */
package co.valmera.app.data.model.batchV2

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ArchiveBatchesResponse : BaseResponseModel() {
    @Expose
    @SerializedName("data")
    var data: ArchiveData? = null

    inner class ArchiveData {
        @Expose
        @SerializedName("assignmentCount")
        var assignmentCount: Int? = 0

        @Expose
        @SerializedName("onlineTestCount")
        var onlineTestCount: Int? = 0

        @Expose
        @SerializedName("offlineTestCount")
        var offlineTestCount: Int? = 0
    }
}
