/*
 * Gson model for one row of the homework list. It is open so HomeworkDateItem can extend it. id,
 * submissionDate and sortedBy start at -1 rather than 0, so a row whose JSON lacks those keys
 * keeps -1.
 */
package co.valmera.app.data.model.homework

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class HomeworksList {
    @SerializedName("category")
    @Expose
    var category : String? = null

    @SerializedName("createdAt")
    @Expose
    var createdAt : String? = null

    @SerializedName("id")
    @Expose
    var id : Int = -1

    @SerializedName("status")
    @Expose
    var status : String? = null

    @SerializedName("statusColor")
    @Expose
    var statusColor : String? = null

    @SerializedName("statusToShow")
    @Expose
    var statusToShow : String? = null

    @SerializedName("topic")
    @Expose
    var topic : String? = null

    @SerializedName("tutorName")
    @Expose
    var tutorName : String? = null

    /**
     * Unlike createdAt, which is a String, both this field and sortedBy are Long values.
     */
    @SerializedName("submissionDate")
    @Expose
    var submissionDate : Long = -1

    @SerializedName("sortedBy")
    @Expose
    var sortedBy : Long = -1

}
