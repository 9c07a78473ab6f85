/*
 * Gson-mapped reply that nests a student list and its count under the "data" key, alongside the
 * fields inherited from BaseResponseModel.
 */
package co.valmera.app.data.model.signups

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.StudentBaseModel

import java.util.ArrayList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AllStudentsResponse : BaseResponseModel() {
    @Expose
    @SerializedName("data")
    var allStudentsModel: AllStudentsModel? = null

    class AllStudentsModel {
        @Expose
        @SerializedName("users")
        var studentsList: ArrayList<StudentBaseModel>? = null

        /**
         * Starts at -1, so a reply without a "count" key leaves -1 rather than 0.
         */
        @Expose
        @SerializedName("count")
        var count = -1
    }
}
