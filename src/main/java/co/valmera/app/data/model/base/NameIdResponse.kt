package co.valmera.app.data.model.base

import com.google.gson.annotations.SerializedName

/** A new option (course, subject) as the server made it, under "data". */
class NameIdResponse : BaseResponseModel() {
    @SerializedName("data")
    var data: NameId? = null
}
