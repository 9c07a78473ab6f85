/*
 * Gson response for batch timings: it adds a "data" object with timing entries, student counts and
 * attendance date strings to the base response fields.
 */
package co.valmera.app.data.model.batch.batchtiming

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.batch.overview.Timing

import java.util.ArrayList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BatchTimingModel : BaseResponseModel() {
    @SerializedName("data")
    @Expose
    var data: BatchTiming? = null

    inner class BatchTiming {
        /**
         * Gson fills timings from either the "subjects" or the "list" key.
         */
        @SerializedName(value = "subjects", alternate = arrayOf("list"))
        @Expose
        var timings: ArrayList<Timing>? = null

        /**
         * Both counts start at -1 before parsing.
         */
        @SerializedName("totalStudentCount")
        @Expose
        var totalStudentCount: Int? = -1

        @SerializedName("totalStudentInBatch")
        @Expose
        var totalStudentInBatch: Int? = -1

        /**
         * The JSON key "attendanceDates" fills selectedDates, despite the differing names.
         */
        @SerializedName("attendanceDates")
        @Expose
        var selectedDates: ArrayList<String>? = null
    }


}
