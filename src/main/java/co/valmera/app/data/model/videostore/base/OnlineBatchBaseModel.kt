/*
 * Open base class that Gson fills with a batch's code, course name, name, subject name and numeric
 * batch id. Subclasses inherit these JSON mappings.
 */
package co.valmera.app.data.model.videostore.base

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class OnlineBatchBaseModel {

    @Expose
    @SerializedName(value = "batchCode")
    var batchCode: String? = null

    @Expose
    @SerializedName(value = "courseName")
    var course: String? = null

    @Expose
    @SerializedName(value = "name")
    var name: String? = null

    @Expose
    @SerializedName(value = "subjectName")
    var subject: String? = null

    /**
     * Stays -1 when batchId is absent from the JSON.
     */
    @Expose
    @SerializedName(value = "batchId")
    var id: Int = -1
}
