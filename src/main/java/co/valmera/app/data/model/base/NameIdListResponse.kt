package co.valmera.app.data.model.base

import com.google.gson.annotations.SerializedName

/** A list of options (a batch's subjects, a subject's chapters), under "data". */
class NameIdListResponse : BaseResponseModel() {
    @SerializedName("data")
    var data: ArrayList<NameId>? = null
}
