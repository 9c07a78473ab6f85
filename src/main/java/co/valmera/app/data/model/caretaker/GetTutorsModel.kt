/*
 * Gson target for a response whose data object holds a list of tutors, each parsed as a
 * TutorBaseModel.
 */
package co.valmera.app.data.model.caretaker

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.TutorBaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetTutorsModel : BaseResponseModel() {

    /**
     * Stays null when the data key is absent.
     */
    @Expose
    @SerializedName("data")
    var getTutors: GetTutors? = null

    inner class GetTutors {
        /**
         * Null when the tutors key is missing.
         */
        @Expose
        @SerializedName("tutors")
        var tutorsList: ArrayList<TutorBaseModel>? = null
    }
}
