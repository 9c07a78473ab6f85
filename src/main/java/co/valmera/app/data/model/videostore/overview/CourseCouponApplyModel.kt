/*
 * Response type extending BaseResponseModel2 that adds the applied coupon's ids under the data
 * key.
 */
package co.valmera.app.data.model.videostore.overview

import co.valmera.app.ui.tutor.couponManagement.couponModels.BaseResponseModel2

import com.google.gson.annotations.SerializedName

class CourseCouponApplyModel : BaseResponseModel2() {
    @SerializedName("data")
    var data: CouponApplyModel? = null
}
