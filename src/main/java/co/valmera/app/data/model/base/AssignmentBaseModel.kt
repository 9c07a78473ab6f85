/*
 * Open Gson model for an assignment row, so subclasses can extend it. It holds ids, tutor, topic,
 * status text and colour, category, batch, a permission value and two Long values, and it exposes
 * clone publicly.
 */
package co.valmera.app.data.model.base

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class AssignmentBaseModel : Cloneable {
    @SerializedName("id")
    @Expose
    var id: Int = 0

    @SerializedName("tutorName")
    @Expose
    var tutorName: String? = null

    @SerializedName("topic")
    @Expose
    var topic: String? = null

    /**
     * Starts at -1, as batchId, sortedBy and hasPermission also do, while id starts at 0.
     */
    @SerializedName("submissionDate")
    @Expose
    var submissionDate: Long = -1

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("category")
    @Expose
    var category: String? = null

    @SerializedName("statusColor")
    @Expose
    var statusColor: String? = null

    @SerializedName("statusToShow")
    @Expose
    var statusToShow: String? = null

    @SerializedName("batchId")
    @Expose
    var batchId: Int = -1

    @SerializedName("sortedBy")
    @Expose
    var sortedBy: Long = -1

    @SerializedName("hasPermission")
    @Expose
    var hasPermission: Int = -1

    /**
     * Widens Object.clone to public. It returns a shallow field-by-field copy typed as Any, which
     * callers must cast, and it works only because the class declares Cloneable.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()
}
