/*
 * Gson maps the response's "data" array onto testsList, alongside the fields the base response
 * class declares.
 */
package co.valmera.app.data.model.student.dashboard

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StudentBatchTestModel : BaseResponseModel() {

    /**
     * Left null when the response carries no "data" key.
     */
    @SerializedName("data")
    @Expose
    var testsList: java.util.ArrayList<StudentBatchTest>? = null

}
