/*
 * Gson-mapped wrapper exposing the optimumCoupon object as optimumCouponModel.
 */
package co.valmera.app.data.model.videostore.overview

import com.google.gson.annotations.SerializedName

class MaxCouponModel(
    @SerializedName("optimumCoupon")
    var optimumCouponModel: OptimumCouponModel
)
