package co.valmera.app.data.model.videostore.overview

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.GraphQLError
import com.google.gson.annotations.SerializedName

/** The answer to applying a coupon: the redemption, or the reasons the coupon was refused. */
class CouponApplyResponseModel : BaseResponseModel() {
    @SerializedName("data")
    var data: CouponApplyModel? = null

    @SerializedName("errors")
    var errors: ArrayList<GraphQLError>? = null
}
