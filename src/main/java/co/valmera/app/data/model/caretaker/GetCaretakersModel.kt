/*
 * Gson target for a response whose data object holds a list of caretakers, each parsed as a
 * TutorBaseModel.
 */
package co.valmera.app.data.model.caretaker

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.TutorBaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetCaretakersModel : BaseResponseModel() {

    /**
     * Stays null when the data key is absent.
     */
    @Expose
    @SerializedName("data")
    var getCaretakers: GetCaretakers? = null

    inner class GetCaretakers {
        /**
         * Null when the caretakers key is missing, so callers must check before use.
         */
        @Expose
        @SerializedName("caretakers")
        var caretakerList: ArrayList<TutorBaseModel>? = null
    }
}
