package co.valmera.app.data.model.videostore.course

import co.valmera.app.data.model.dynamiccards.EmblemModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import utils.AppConstants

/**
 * Integer flags use -1 as "not sent by the server", so a check like == 0 treats an absent field
 * differently from an explicit 0.
 */
open class CourseBaseModel {

    @SerializedName("id")
    @Expose
    var id = -1

    @SerializedName("imageUrl")
    @Expose
    var thumbnail: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    /**
     * Id, for faded state
     * Display 'faded' image of thumbnail
     * 0 - Not faded
     * 1 - Faded
     */
    @SerializedName("faded")
    @Expose
    var faded: Int = -1

    /**
     * Id, for course event tag
     * Show tag on top right of course image
     * 0 - None
     * 1 - New
     * 2 - Coming Soon
     */
    @SerializedName("isNew")
    @Expose
    var isNew: Int = AppConstants.YesNo.NO.value

    @SerializedName("courseDescription")
    @Expose
    var courseDescription: String? = null

    @SerializedName("couponTagEmblem")
    @Expose
    var couponTagEmblem: EmblemModel? = null

    @SerializedName("courseTags")
    @Expose
    var courseTags: ArrayList<EmblemModel>? = null

    @SerializedName("tag")
    @Expose
    var tag: Label? = null

    @SerializedName("label")
    @Expose
    var label: Label? = null

    @SerializedName("tutorName")
    @Expose
    var tutorName: String? = null

    @SerializedName("likes")
    var likes: GetOverviewModel.Likes? = null

    /**
     *  1 - a lifetime course
     *  0 - not a lifetime course
     */
    @SerializedName("lifetime")
    @Expose
    var lifetime: Int = 0

    /**
     *  1 - a lifetime course
     *  0 - not a lifetime course
     *  -1 - default value
     */
    @SerializedName("isLifetime")
    @Expose
    var isLifetime: Int? = -1

    @SerializedName("expiryDateType")
    @Expose
    var expiryDateType: Int = 0

    @SerializedName("expiryDateValue")
    @Expose
    var expiryDateValue: Int = 0

    @SerializedName("expiresAt")
    @Expose
    var expiresAt: String? = null

    @SerializedName("receiptUrl")
    @Expose
    var receiptUrl: String? = null

    @SerializedName("receiptDate")
    @Expose
    var receiptDate: String? = null

    /**
     *  1 - own course
     *  0 - not a own course
     *  -1 - default value
     */
    @SerializedName("isOwn")
    @Expose
    var isOwn: Int? = -1

    /**
     *  1 - a reselling course
     *  0 - not a reselling course
     *  -1 - default value
     */
    @SerializedName("isReselling")
    @Expose
    var isReselling: Int? = -1

    /**
     *  0 - No Course Global Library
     *  1 - Course available on Global Library
     */
    @SerializedName("isGlobal")
    @Expose
    var isGlobal: Int? = 0

    @SerializedName("discount")
    @Expose
    var discount: Float = 0f

    @SerializedName("price")
    @Expose
    var price: Float = 0f

    @SerializedName("shareUrl")
    @Expose
    var shareUrl: String? = null

    @SerializedName("createdAt")
    @Expose
    var createdAt: String? = null

    @SerializedName("isPublished")
    @Expose
    var isPublished: Int = -1

    @SerializedName("isWebVideoAllowed")
    @Expose
    var isAvailableOnWeb: Int? = 0

    @SerializedName("freeResources")
    @Expose
    var freeResources: Int = 0

    @SerializedName("isPurchased")
    @Expose
    var isPurchased: Int = -1

    @SerializedName("tncUrl")
    @Expose
    var tncUrl: String? = null

    /**
     *  0 - Not featured
     *  1 - Featured
     *  -1 - default value
     */
    @SerializedName("isFeatured")
    @Expose
    var isFeatured: Int? = -1

    @SerializedName("unpaidInstallment")
    @Expose
    var unpaidInstallment: Int? = 0

    @SerializedName("totalPayableAmount")
    @Expose
    var totalPayableAmount: Long = 0

    /**
     *  0 - Not a free course
     *  1 - Course free
     */
    @SerializedName("isFreeCourse")
    @Expose
    var isFreeCourse: Int? = 0
}
