package coupondata

import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponCountModel
import com.google.gson.annotations.SerializedName

/**
 * One coupon as its details screen shows it, under "data": names, label, type, status and code as
 * the server words them, start and end (epoch milliseconds as text, "-1" for no end), and the
 * counts in a fixed order: usage till date, students, courses, minimum order value, usage limit,
 * usage per student.
 */
class CouponStudentData {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("heading")
    var heading: String? = null

    @SerializedName("subheading")
    var subheading: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("discount")
    var discount: Float? = null

    @SerializedName("label")
    var label: Label? = null

    @SerializedName("couponType")
    var couponTypeModel: Label? = null

    @SerializedName("status")
    var statusModel: Label? = null

    @SerializedName("code")
    var couponCodeModel: Code? = null

    @SerializedName("startDate")
    var startDate: String? = null

    @SerializedName("endDate")
    var endDate: String? = null

    @SerializedName("countList")
    var countList: ArrayList<CouponCountModel>? = null

    /** A worded value with its colour; [type] and [status] are the plain values behind the words. */
    class Label {
        @SerializedName("text")
        var text: String? = null

        @SerializedName("color")
        var color: String? = null

        @SerializedName("type")
        var type: String? = null

        @SerializedName("status")
        var status: String? = null
    }

    class Code {
        @SerializedName("label")
        var label: String? = null

        @SerializedName("code")
        var code: String? = null
    }
}
