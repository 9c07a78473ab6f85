package co.valmera.app.data.model.student.dashboard

import co.valmera.app.data.model.base.BaseResponseModel
import ls.Expose
import ls.SerializedName

/**
 * Response wrapper whose "data" field holds a single dashboard object, not a list.
 */
class StudentDashboardModel : BaseResponseModel() {

    @SerializedName("data")
    @Expose
    var studentDashboard: StudentDashboard? = null

}
