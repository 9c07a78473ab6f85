/*
 * Gson response wrapper that reads the "data" object into studentDashboard, on top of the base
 * response fields.
 */
package co.valmera.app.data.model.student.dashboard

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StudentDashboardModel : BaseResponseModel() {

    /**
     * Left null when the response carries no "data" key.
     */
    @SerializedName("data")
    @Expose
    var studentDashboard: StudentDashboard? = null

}
