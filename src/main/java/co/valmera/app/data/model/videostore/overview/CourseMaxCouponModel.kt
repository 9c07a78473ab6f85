/*
 * Plain data class pairing user and course ids with string amounts. Omitted coupon fields default
 * to false, zero or empty strings.
 */
package co.valmera.app.data.model.videostore.overview

data class CourseMaxCouponModel(
    var userID: Int,
    var orgName: String?,
    var courseID: Int,
    var finalAmount: String,
    var coursePrice: String,
    var courseName: String? = "",
    var hasCoupon: Boolean = false,
    var maxDiscount: Int = 0,
    var couponCode: String? = ""
)
