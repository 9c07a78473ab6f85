package coupondata

import com.google.gson.annotations.SerializedName

/**
 * What a coupon mutation answers under "data": a delete gives [success], a status change its
 * [message], a changed limit or status the updated coupon's code as [result].
 */
class CouponUpdateResult {
    @SerializedName("success")
    var success: Boolean? = null

    @SerializedName("message")
    var message: String? = null

    @SerializedName("result")
    var result: String? = null
}
