/*
 * Carries an assignment's base data plus an optional deeplink read from JSON, and exposes clone so
 * callers can copy it.
 */
package co.valmera.app.data.model.studentprofile.Assignment

import co.valmera.app.data.model.base.AssignmentBaseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AssignmentModel : AssignmentBaseModel() {

    @Expose
    @SerializedName("deeplink")
    var deeplink: DeeplinkModel? = null

    /**
     * Made public for callers; the copy is whatever the base class's clone returns, and that clone
     * may throw CloneNotSupportedException.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
