/*
 * Response type extending BaseResponseModel2 that carries a MaxCouponModel under the data key,
 * null when absent.
 */
package co.valmera.app.data.model.videostore.overview

import co.valmera.app.ui.tutor.couponManagement.couponModels.BaseResponseModel2

import com.google.gson.annotations.SerializedName

class CourseMaxDiscountCouponModel : BaseResponseModel2() {
    @SerializedName("data")
    var data: MaxCouponModel? = null
}
