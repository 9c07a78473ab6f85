package co.valmera.app.data.model.dynamiccards.revampModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The course a sticky card or a PAYMENT_CHECKOUT deeplink sells, parsed from the JSON in the
 * deeplink's paramFour: what the cart and the online payment are built from.
 */
class RecentCourseInfoCardModel {
    @SerializedName("courseName")
    @Expose
    var courseName: String? = null

    /** The course ids; the payment screen gets the first. */
    @SerializedName("courseList")
    @Expose
    var courseList: ArrayList<Int>? = null

    @SerializedName("currentAmount")
    @Expose
    var currentAmount: Long? = null

    @SerializedName("couponCode")
    @Expose
    var couponCode: String? = null

    /** 1 when couponCode is applied to currentAmount. */
    @SerializedName("isCouponApplied")
    @Expose
    var isCouponApplied: Int? = null

    @SerializedName("deliveryAddressId")
    @Expose
    var deliveryAddressId: Int? = null

    @SerializedName("returnUrl")
    @Expose
    var returnUrl: String? = null

    // student home
    /** The instalment plan the course is paid by (1 when there is one). */
    @SerializedName("installmentId")
    @Expose
    var installmentId: Int? = null

    /** courseList as strings, the form the coupon is applied with. */
    val courseStringArray: ArrayList<String>?
        get() = courseList?.mapTo(ArrayList()) { it.toString() }
}
