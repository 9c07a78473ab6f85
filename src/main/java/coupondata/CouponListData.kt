package coupondata

import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel
import com.google.gson.annotations.SerializedName

/** A page of coupons under "data": the coupons and how many there are in all. */
class CouponListData {
    @SerializedName("list")
    var coupons: ArrayList<CouponListModel>? = null

    @SerializedName("totalCount")
    var totalCount: Int? = null
}
