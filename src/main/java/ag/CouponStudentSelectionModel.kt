package ag

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName
import studentmodels.BaseUser

/** A page of the students a private coupon may be given to, with how many match in all. */
class CouponStudentSelectionModel : BaseResponseModel() {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("totalCount")
        var totalCount: Int? = null

        @SerializedName("students")
        var students: ArrayList<BaseUser>? = null
    }
}
