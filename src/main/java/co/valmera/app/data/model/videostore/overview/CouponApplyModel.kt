/*
 * Gson-mapped payload holding a redemption id and an id, each null when absent.
 */
package co.valmera.app.data.model.videostore.overview

import com.google.gson.annotations.SerializedName

class CouponApplyModel {
    @SerializedName("redemptionId")
    var redemptionId: String? = null

    @SerializedName("id")
    var id: String? = null
}
