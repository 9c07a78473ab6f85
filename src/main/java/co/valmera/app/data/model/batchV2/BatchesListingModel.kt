/*
 * Maps the batch listing response: the JSON "data" object becomes TotalBatchesNew, which carries
 * the list of BatchNew entries together with the total and archived counts.
 */
package co.valmera.app.data.model.batchV2

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.StudentBaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class BatchesListingModel : BaseResponseModel() {

    @Expose
    @SerializedName("data")
    var totalBatches: TotalBatchesNew? = null

    /**
     * Declared inner, so each instance is tied to an enclosing BatchesListingModel.
     */
    inner class TotalBatchesNew {

        @Expose
        @SerializedName("totalBatches")
        var batchList: ArrayList<BatchNew>? = null

        @Expose
        @SerializedName("batchesCount")
        var totalBatchesCount: Int? = 0

        /**
         * Copies totalBatchesCount at construction, when that field still holds 0. Later changes
         * to totalBatchesCount do not carry over, so this stays 0 unless the JSON supplies
         * archivedBatchesCount.
         */
        @Expose
        @SerializedName("archivedBatchesCount")
        var archivedBatchesCount: Int? = totalBatchesCount

    }

    class BatchNew {

        @Expose
        @SerializedName("batchId")
        var batchId: Int =  -1

        @Expose
        @SerializedName("batchCode")
        var batchCode: String = ""

        @Expose
        @SerializedName("name")
        var name: String = ""

        @Expose
        @SerializedName("lblDescription")
        var labelDesc: String = ""

        @Expose
        @SerializedName("ownerImgUrl")
        var tutorImageUrl: String = ""

        @Expose
        @SerializedName("ownerName")
        var ownerName: String = ""

        /**
         * Nullable with no default, so a missing key leaves null rather than a count.
         */
        @Expose
        @SerializedName("currentStudentsCount")
        var currentStudentsCount: Int? = null

        @Expose
        @SerializedName("requestedStudentsCount")
        var requestedStudentsCount: Int? = null

        @Expose
        @SerializedName("students")
        var students: ArrayList<StudentBaseModel>? = null
    }
}
