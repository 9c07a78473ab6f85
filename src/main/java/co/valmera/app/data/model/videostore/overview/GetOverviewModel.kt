/*
 * Maps the JSON body of a course overview response onto Kotlin objects for Gson. The root's data
 * key holds an OverViewModel, whose course key holds an OverViewCourseModel, and every other type
 * here is a section somewhere below that. Gson builds each object through its no-argument
 * constructor and then writes only the keys present in the JSON into the backing fields, so an
 * initializer survives only when its key is absent. The code holds no logic beyond field
 * declarations, so readers walk down from overviewModel and check each nullable level before use.
 */
package co.valmera.app.data.model.videostore.overview

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.batch.overview.BatchDetailsModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.data.model.videostore.course.CourseBaseModel
import co.valmera.app.data.model.videostore.course.CourseFooterModel
import co.valmera.app.data.model.videostore.course.MultipleValidityModel
import co.valmera.app.data.model.videostore.overview.faculty.FacultiesInfoModel
import co.valmera.app.data.model.videostore.overview.live.UpcomingLiveModel

import java.util.ArrayList

import com.google.gson.annotations.SerializedName

import utils.AppConstants

/**
 * Nested types here are all static. All nullable members default to null or a sentinel, so
 * callers must handle every field being unassigned.
 */
class GetOverviewModel : BaseResponseModel() {

    /**
     * The whole payload sits under the JSON key data. The property name differs from the key, so
     * renaming the property is harmless but changing the annotation breaks parsing.
     */
    @SerializedName("data")
    var overviewModel: OverViewModel? = null

    /**
     * Adds one nesting level between the data key and the course key, so the course sections are
     * reached as overviewModel?.overViewCourseModel.
     */
    class OverViewModel {
        @SerializedName("course")
        var overViewCourseModel: OverViewCourseModel? = null

    }

    /**
     * Holds every section of one course overview. Each section is nullable and defaults to null,
     * except states and cardData, which start as empty lists. A section missing from the response
     * therefore reads as null, never as an empty object.
     */
    class OverViewCourseModel {

        @SerializedName("details")
        var details: OverviewCourseDetailModel? = null

        @SerializedName("paymentSummary")
        var paymentSummary: OverviewPaymentSummaryModel? = null

        @SerializedName("createdBy")
        var createdBy: OverviewCreatedModel? = null

        @SerializedName("priceDetails")
        var priceDetails: OverviewPriceDetails? = null

        @SerializedName("priceDetailsForGuest")
        var priceDetailsForGuest: CouponDetailModel? = null

        @SerializedName("resources")
        var resources: OverviewResourcesModel? = null

        @SerializedName("videoDisclaimer")
        var videoDisclaimerModel: VideoDisclaimerModel? = null

        @SerializedName("videoRestrictions")
        var videoRestrictionModel: VideoRestrictionModel? = null

        /**
         * Reads the JSON key chatDetails. The Kotlin name differs from the key, so searches for
         * the key will not find this property by name.
         */
        @SerializedName("chatDetails")
        var chatUser: UserBaseModel? = null

        @SerializedName("upcomingLiveClasses")
        var upcomingLiveClasses: UpcomingLiveClasses? = null

        @SerializedName("socialLinks")
        var socialLinks: SocialLinks? = null

        @SerializedName("endSessionCard")
        var endSessionCard: EndSessionCard? = null

        @SerializedName("freeContent")
        var freeContent: ArrayList<ContentBaseModel>? = null

        @SerializedName("categories")
        var categories: ArrayList<CategoryResponseModel.CategoryResponse>? = null

        /**
         * Reads the JSON key subCategories, even though the property is called tags.
         */
        @SerializedName("subCategories")
        var tags: ArrayList<NameId>? = null

        @SerializedName("coownerList")
        var coownerList: ArrayList<FacultiesInfoModel>? = null //co owners for the course

        /**
         * The keys emblem and emblem2 both fill the same Label shape. The second one is exposed as
         * samplingLabel.
         */
        @SerializedName("emblem")
        var label: Label? = null
        @SerializedName("emblem2")
        var samplingLabel: Label? = null
        @SerializedName("likes")
        var likes: Likes? = null
        @SerializedName("duration")
        var duration: Duration? = null
        /**
         * The keys liveCard, goLiveCard and zoomLiveCard are three separate keys that all parse
         * into the same BatchDetailsModel.LiveCard type, so each can be present or null on its
         * own.
         */
        @SerializedName("liveCard")
        var liveCard: BatchDetailsModel.LiveCard? = null
        @SerializedName("goLiveCard")
        var goLiveCard: BatchDetailsModel.LiveCard? = null
        @SerializedName("zoomLiveCard")
        var zoomLiveCard: BatchDetailsModel.LiveCard? = null
        /**
         * Reads the JSON key metaData into the lower-case property metadata.
         */
        @SerializedName("metaData")
        var metadata: MetaData? = null

        /**
         * The private setter only stops Kotlin callers outside this class from replacing the list.
         * Gson writes the backing field by reflection, so parsing still fills it.
         */
        @SerializedName("multipleValidity")
        var multipleValidity: ArrayList<MultipleValidityModel>? = null
            private set

        @SerializedName("taxDetails")
        var taxDetails: TaxDetails? = null

        @SerializedName("importInfo")
        var importInfo: ImportInfo? = null

        @SerializedName("alert")
        var alert: String? = null

        @SerializedName("userShipmentAddress")
        var userShipmentAddress: UserShipmentAddress? = null
            private set

        @SerializedName("physicalShipment")
        var physicalShipment: PhysicalShipment? = null
            private set

        @SerializedName("installments")
        var installments: Installments? = null
            private set

        /**
         * Declared val with -1 as its initializer. An absent key leaves -1, which is distinct from
         * any real index 0 or above. An explicit JSON value is written into the field by Gson's
         * reflection.
         */
        @SerializedName("multipleValiditySelected")
        val multipleValiditySelected: Int? = -1
        /**
         * Both lists start empty rather than null, so an absent key yields a list with size 0. An
         * explicit JSON null still replaces the list with null.
         */
        @SerializedName("states")
        var states: ArrayList<States>? = arrayListOf()
        @SerializedName("cardData")
        var cardData: ArrayList<CourseFooterModel>? = arrayListOf()

        @SerializedName("coownerMeta")
        var coownerMeta: CoownerMeta? = null

        @SerializedName("samplingData")
        var samplingData: SamplingData? = null

        @SerializedName("certificateDetail")
        var certificateDetail: CertificateDetail? =  null
            private set
    }

    /**
     * Every Int flag defaults to -1 when its key is absent. That lets a caller tell a missing flag
     * apart from 0 or 1. Nested sections default to null. Being a data class, two instances
     * compare equal when all fifteen properties match.
     */
    data class Installments(
        @SerializedName("installmentData")
        val installmentData: InstallmentsData? = null,
        @SerializedName("isInstallmentEnabled")
        val isInstallmentEnabled: Int? = -1,
        @SerializedName("isInstallmentActive")
        val isInstallmentActive: Int? = -1,
        @SerializedName("activeInstallmentId")
        val activeInstallmentId: Int? = -1,
        @SerializedName("installmentId")
        val installmentId: Int? = -1,
        @SerializedName("showInstallmentInfo")
        val showInstallmentInfo: Int? = -1,
        @SerializedName("installmentInfoData")
        val installmentInfoData: Int? = -1,
        @SerializedName("purchasedViaInstallment")
        val purchasedViaInstallment: Int? = -1,
        @SerializedName("installmentAlert")
        val installmentAlert: InstallmentAlert? = null,
        @SerializedName("courseLockedInfo")
        val courseLockedInfo: CourseLockedInfo? = null,
        @SerializedName("installmentEmblem")
        val installmentEmblem: InstallmentEmblem? = null,
        @SerializedName("installmentAlertState")
        val installmentAlertState: Int? = -1,
        @SerializedName("installmentPaymentData")
        val installmentPaymentData: InstallmentPaymentData? = null,
        @SerializedName("paidInstallmentSummary")
        val paidInstallmentSummary: PaidInstallmentSummary? = null,
        @SerializedName("stateOfPurchase")
        val stateOfPurchase: States? = null
    )

    /**
     * A flat set of display strings plus a DeeplinkModel. Every property is nullable and defaults
     * to null.
     */
    data class CertificateDetail(
        @SerializedName("text")
        val text : String? = null,
        @SerializedName("subText")
        val subText : String? = null,
        @SerializedName("icon")
        val icon : String? = null,
        @SerializedName("nextIcon")
        val nextIcon : String? = null,
        @SerializedName("hoverText")
        val hoverText : String? = null,
        @SerializedName("deeplink")
        val deeplink : DeeplinkModel? = null
    )

    /**
     * purchaseAmount is a Long with -1 as its absent value. For example, a payload with only
     * purchaseText set yields purchaseAmount == -1 and color == null.
     */
    data class InstallmentPaymentData(
        @SerializedName("purchaseText")
        val purchaseText: String? = null,
        @SerializedName("purchaseAmount")
        val purchaseAmount: Long? = -1,
        @SerializedName("color")
        val color: String? = null
    )

    /**
     * The same shape serves both successfulPaymentInfo and failurePaymentInfo in
     * PaidInstallmentSummary. The key button_text keeps its snake_case form in the Kotlin name as
     * well.
     */
    data class PaymentInfo(
        @SerializedName("status")
        val status : String? = null,
        @SerializedName("heading")
        val heading : String? = null,
        @SerializedName("subText")
        val subText : String? = null,
        @SerializedName("button_text")
        val button_text : String? = null,
        @SerializedName("deeplink")
        val deeplink : DeeplinkModel? = null
    )

    /**
     * Has the same five keys and types as InstallmentEmblem. The two are still distinct types, so
     * one cannot be passed where the other is expected.
     */
    data class InstallmentsData(
        @SerializedName("heading")
        val heading: String? = null,
        @SerializedName("text")
        val text: String? = null,
        @SerializedName("deeplink")
        val deeplink: DeeplinkModel? = null,
        @SerializedName("icon")
        val icon: String? = null,
        @SerializedName("arrowIcon")
        val arrowIcon: String? = null
    )

    data class InstallmentEmblem(
        @SerializedName("heading")
        val heading: String? = null,
        @SerializedName("text")
        val text: String? = null,
        @SerializedName("deeplink")
        val deeplink: DeeplinkModel? = null,
        @SerializedName("icon")
        val icon: String? = null,
        @SerializedName("arrowIcon")
        val arrowIcon: String? = null
    )

    /**
     * alertState defaults to -1 and purchaseAmount defaults to -1L. The JSON key button is read
     * into the property buttonModel.
     */
    data class InstallmentAlert(
        @SerializedName("alertState")
        val alertState: Int? = -1,
        @SerializedName("icon")
        val icon: String? = null,
        @SerializedName("heading")
        val heading: String? = null,
        @SerializedName("text")
        val text: String? = null,
        @SerializedName("button")
        val buttonModel: ButtonModel? = null,
        @SerializedName("purchaseText")
        val purchaseText: String? = null,
        @SerializedName("purchaseAmount")
        val purchaseAmount: Long? = -1
    )

    /**
     * A label plus a DeeplinkModel. It is shared by InstallmentAlert and PaidInstallmentSummary,
     * where both read it from the key button.
     */
    data class ButtonModel(
        @SerializedName("text")
        val text: String? = null,
        @SerializedName("deeplink")
        val deeplink: DeeplinkModel? = null
    )

    /**
     * Unlike the neighbouring installment sections, deeplink here is a plain String, not a
     * DeeplinkModel. An object value under that key will not parse into it.
     */
    data class CourseLockedInfo(
        @SerializedName("heading")
        val heading: String? = null,
        @SerializedName("text")
        val text: String? = null,
        @SerializedName("deeplink")
        val deeplink: String? = null,
        @SerializedName("icon")
        val icon: String? = null,
        @SerializedName("arrowIcon")
        val arrowIcon: String? = null
    )

    /**
     * installmentNumbers is a list of Ints. info pairs each key with a Value that carries its own
     * text and color.
     */
    data class PaidInstallmentSummary(
        @SerializedName("fullPayment")
        val fullPayment: String? = null,
        @SerializedName("info")
        val info: ArrayList<Info>? = null,
        @SerializedName("button")
        val buttonModel: ButtonModel? = null,
        @SerializedName("installmentNumbers")
        val installmentNumbers: ArrayList<Int>? = null,
        @SerializedName("successfulPaymentInfo")
        val successfulPaymentInfo: PaymentInfo? = null,
        @SerializedName("failurePaymentInfo")
        val failurePaymentInfo: PaymentInfo? = null
    )

    /**
     * One key/value row. The value is a nested object with text and color, not a bare string.
     */
    data class Info(
        @SerializedName("key")
        val key: String? = null,
        @SerializedName("value")
        val value: Value? = null
    )

    /**
     * Carries a display text together with its own color string.
     */
    data class Value(
        @SerializedName("color")
        val color: String? = null,
        @SerializedName("text")
        val text: String? = null
    )

    data class NextDueDate(
        @SerializedName("color")
        val color: String? = null,
        @SerializedName("date")
        val date: String? = null
    )


    /**
     * isPhysicalDeliveryEnabled is the only var here, so callers can change it after parsing.
     * tentativeDeliveryDays is a String here, while MetaData declares the same key as an Int.
     */
    data class PhysicalShipment(
        @SerializedName("isPhysicalDeliveryEnabled")
        var isPhysicalDeliveryEnabled: Int? = -1,
        @SerializedName("hoverText")
        val hoverText: String? = null,
        @SerializedName("tentativeDeliveryDays")
        val tentativeDeliveryDays: String? = null,
        @SerializedName("icon")
        val icon: String? = null,
        @SerializedName("text")
        val text: String? = null
    )

    /**
     * deliveryAddressId defaults to -1 when absent. The other fields default to null.
     */
    data class UserShipmentAddress(
        @SerializedName("deliveryAddressId")
        val deliveryAddressId: Int? = -1,
        @SerializedName("address")
        val address: String? = null,
        @SerializedName("phoneNumber")
        val phoneNumber: String? = null,
    )

    /**
     * price and discount default to 0, not -1, so an absent value reads the same as a zero amount.
     * Both are var, so callers can overwrite them after parsing.
     */
    data class EndSessionCard(
        @SerializedName("courseName")
        val courseName : String? = null,
        @SerializedName("courseImageUrl")
        val courseImageUrl : String? = null,
        @SerializedName("title")
        val title : String? = null,
        @SerializedName("text")
        val text : String? = null,
        @SerializedName("handlingChargesText")
        val handlingChargesText : String? = null,
        @SerializedName("price")
        var price : Int? = 0,
        @SerializedName("discount")
        var discount : Int? = 0,
        @SerializedName("buttonText")
        val buttonText : String? = null,
        @SerializedName("bottomDrawerFooter")
        val bottomDrawerFooter : BottomDrawerFooter? =  null
    )

    /**
     * emblem reuses the Label shape, which has text, color and bgColor.
     */
    data class BottomDrawerFooter(
        @SerializedName("icon")
        val icon : String? = null,
        @SerializedName("heading")
        val heading : String? = null,
        @SerializedName("subHeading")
        val subHeading : String? = null,
        @SerializedName("emblem")
        val emblem : Label? = null
    )

    /**
     * moreAppsText is mutable. links, copyUrl and publishText stay read-only after parsing.
     */
    data class SocialLinks(
        @SerializedName("links")
        val links: ArrayList<Links>? = null,
        @SerializedName("copyUrl")
        val copyUrl: String? = null,
        @SerializedName("moreAppsText")
        var moreAppsText: String? = null,
        @SerializedName("publishText")
        val publishText: String? = null,
    )

    /**
     * type and shareText are var, so callers can rewrite them after parsing. iconUrl, shareUrl and
     * appName are fixed once parsed.
     */
    data class Links(
        @SerializedName("type")
        var type: String? = null,
        @SerializedName("iconUrl")
        val iconUrl: String? = null,
        @SerializedName("shareUrl")
        val shareUrl: String? = null,
        @SerializedName("shareText")
        var shareText: String? = null,
        @SerializedName("appName")
        val appName: String? = null
    )

    /**
     * The flags here default to null rather than -1, unlike most Int flags in this model. The list
     * of live classes is read from the key data.
     */
    data class UpcomingLiveClasses(
        @SerializedName("text")
        val text: String? = null,
        @SerializedName("subText")
        val subText: String? = null,
        @SerializedName("isEnabled")
        val isEnabled: Int? = null,
        @SerializedName("isViewAllEnabled")
        val isViewAllEnabled: Int? = null,
        @SerializedName("data")
        val upcomingLiveClasses: ArrayList<UpcomingLiveModel>? = null
    )

    /**
     * isNew is a Boolean? rather than an Int flag, so the JSON must send true or false for it to
     * parse.
     */
    data class CoownerMeta(
        @SerializedName("header")
        val header: String? = null,
        @SerializedName("isNew")
        val isNew: Boolean? = null
    )

    /**
     * The four Int flags default to AppConstants.YesNo.NO.value instead of -1 or null. An absent
     * flag therefore already reads as that constant. duration is a String here.
     */
    data class SamplingData(
        @SerializedName("isEnabled")
        val isEnabled: Int? = AppConstants.YesNo.NO.value,
        @SerializedName("showNewIcon")
        val showNewIcon: Int? = AppConstants.YesNo.NO.value,
        @SerializedName("showHint")
        val showHint: Int? = AppConstants.YesNo.NO.value,
        @SerializedName("isEditable")
        val isEditable: Int? = AppConstants.YesNo.NO.value,
        @SerializedName("text")
        val text: String? = null,
        @SerializedName("hintText")
        val hintText: String? = null,
        @SerializedName("editHintText")
        val editHintText: String? = null,
        @SerializedName("headerText")
        val headerText: String? = null,
        @SerializedName("warningText")
        val warningText: String? = null,
        @SerializedName("duration")
        val duration: String? = null,
    )

    /**
     * Adds overview-only keys to the fields inherited from CourseBaseModel. Gson also fills
     * superclass fields, so one details object populates both levels.
     */
    class OverviewCourseDetailModel : CourseBaseModel() {

        @SerializedName("shareStatus")
        var shareStatus: String? = null

        @SerializedName("strip")
        var strip: OverviewCourseStrip? = null

        @SerializedName("courseExpiresAt")
        var courseExpiresAt: String? = null

        // Here duration is a String. The key of the same name on OverViewCourseModel parses into
        // the Duration object. Each parses independently within its own JSON object.
        @SerializedName("duration")
        var duration: String? = null

        // A value string paired with a color string, both nullable.
        class OverviewCourseStrip {
            @SerializedName("value")
            var value: String? = null

            @SerializedName("color")
            var color: String? = null
        }
    }

    /**
     * The counts are non-null Ints that start at 0. A missing key therefore reads as zero
     * resources of that kind.
     */
    class OverviewResourcesModel {
        @SerializedName("videos")
        var videos: Int = 0

        @SerializedName("files")
        var files: Int = 0

        @SerializedName("tests")
        var tests: Int = 0
    }

    class OverviewCreatedModel {
        @SerializedName("name")
        var name: String? = null

        @SerializedName("institute")
        var institute: String? = null

        @SerializedName("phoneNumber")
        var phoneNumber: String? = null

        @SerializedName("sharedPermissions")
        var sharedPermissions: ArrayList<ResellPermissionModel>? = null
    }


    class OverviewPaymentSummaryModel {
        @SerializedName("amount")
        var amount: String? = null

        @SerializedName("receiptDate")
        var receiptDate: String? = null

        @SerializedName("receiptUrl")
        var receiptUrl: String? = null
    }

    /**
     * Amounts mix types and absent values. totalAmount is a Long that defaults to -1, while
     * totalPayableAmount is a Long that defaults to 0. The price, discount and charges fields are
     * Float? that default to null. For example, an empty priceDetails object yields totalAmount ==
     * -1 and totalPayableAmount == 0.
     */
    class OverviewPriceDetails {

        /**
         * The -1 start value stays only when the key is absent, so it marks a total the response
         * did not send.
         */
        @SerializedName("totalAmount")
        var totalAmount: Long = -1

        /** payable amount */
        @SerializedName("totalPayableAmount")
        var totalPayableAmount: Long = 0

        @SerializedName("coursePrice")
        var coursePrice: Float? = null

        @SerializedName("discount")
        var discount: Float? = null

        @SerializedName("handlingCharges")
        var handlingCharges: Float? = null

        @SerializedName("isPriceDetails")
        var isPriceDetails: Int? = null

        @SerializedName("priceBreakup")
        var priceBreakup: PriceBreakupModel? = null

        @SerializedName("resalePricing")
        var resalePricing: ResalePricingModel? = null

        @SerializedName("tncUrl")
        var tncUrl: String? = null

        /**
         * isPreview defaults to -1 here. MetaData carries a separate isPreview key with the same
         * default.
         */
        @SerializedName("isPreview")
        var isPreview: Int = -1

        /**
         * handlingFactor defaults to 1.0f, unlike the null or -1 defaults around it. It still
         * becomes null if the JSON sends null.
         */
        @SerializedName("handlingFactor")
        var handlingFactor: Float? = 1.0f

        /**
         * The key is ifFeeHandledByTutor, and the property uses that same spelling.
         */
        @SerializedName("ifFeeHandledByTutor")
        var ifFeeHandledByTutor: Int? = -1
    }


    /**
     * Both strings start empty, so an absent key reads as an empty string rather than null.
     */
    class ImportInfo {
        @SerializedName("bgColor")
        var bgColor: String = ""

        @SerializedName("text")
        var text: String = ""
    }

    /**
     * Static like every other nested type here, so it can be constructed without an enclosing
     * GetOverviewModel.
     */
    class MetaData {
        /**
         * Most flags are non-null Ints that default to -1. That leaves three readable states: -1
         * when absent, plus whatever values the server sends.
         */
        @SerializedName("hasCoupon")
        var hasCoupon: Int = -1

        @SerializedName("hasViewed")
        var hasViewed: Int = -1

        @SerializedName("id")
        var id: Int = -1

        @SerializedName("isFeatured")
        var isFeatured: Int = -1

        @SerializedName("isShareable")
        var isShareable: Int = -1

        @SerializedName("isPreview")
        var isPreview: Int = -1

        @SerializedName("isLiked")
        var isLiked: Int = -1

        /**
         * isFreeCourse and isTbTest are nullable with null defaults and private setters. Unlike
         * the -1 flags, an absent key reads as null. Gson still writes them by reflection.
         */
        @SerializedName("isFreeCourse")
        var isFreeCourse: Int? = null
            private set

        @SerializedName("isPromoApplicable")
        var isPromoApplicable: Int = -1

        @SerializedName("isPurchased")
        var isPurchased: Int = -1

        @SerializedName("isReselling")
        var isReselling: Int = -1

        @SerializedName("isResellerUpdated")
        var isResellerUpdated: Int = -1

        @SerializedName("isOwn")
        var isOwn: Int = -1

        /**
         * This date falls back to the string "-1", not null, when the key is absent.
         */
        @SerializedName("ownerExpiryDate")
        var ownerExpiryDate: String = "-1"

        @SerializedName("isPriceEditable")
        var isPriceEditable: Int = -1

        @SerializedName("isNameEditable")
        var isNameEditable: Int = -1

        @SerializedName("isDescriptionEditable")
        var isDescriptionEditable: Int = -1

        @SerializedName("isDeletable")
        var isDeletable: Int = -1

        @SerializedName("isImageEditable")
        var isImageEditable: Int = -1

        @SerializedName("canEditPermissions")
        var canEditPermissions: Int = -1

        @SerializedName("singlePaymentLink")
        var singlePaymentLink: String? = null

        @SerializedName("isPublished")
        var isPublished: Int = -1

        @SerializedName("canEditCourse")
        var canEditCourse: Int = -1

        @SerializedName("canDeleteCourse")
        var canDeleteCourse: Int = -1

        @SerializedName("canPublishCourse")
        var canPublishCourse: Int = -1

        @SerializedName("isTbTest")
        var isTbTest: Int? = null
            private set

        @SerializedName("canMarkAsFeatured")
        var canMarkAsFeatured: Int = -1

        @SerializedName("isMoreOptionEnabled")
        var isMoreOptionEnabled: Int = -1

        @SerializedName("recommendTitle")
        var recommendTitle: String? = null

        @SerializedName("recommendMessage")
        var recommendMessage: String? = null

        /**
         * price and discount are Float? that start at 0F, so an absent price reads as zero.
         */
        @SerializedName("price")
        var price: Float? = 0F

        @SerializedName("discount")
        var discount: Float? = 0F

        @SerializedName("isRecommendedCourseAvailable")
        var isRecommendedCourseAvailable: Int = -1

        /**
         * bundleData can only be set from outside this class through Gson's reflective field
         * write.
         */
        @SerializedName("bundleData")
        var bundleData: BundleData? = null
            private set

        @SerializedName("showSignUp")
        var showSignUp: Int = -1

        @SerializedName("tncUrl")
        var tncUrl: String? = null

        @SerializedName("toShowShareObjects")
        var toShowShareObjects: Int = -1

        @SerializedName("isDocDownloadable")
        var isDocDownloadable: Int = -1

        @SerializedName("maxDiscount")
        var maxDiscount: String? = null

        /**
         * This group of Int? flags starts at -1 rather than null, so they read as -1 unless the
         * response sends a value or an explicit null.
         */
        @SerializedName("isPhysicalDeliveryEnabled")
        var isPhysicalDeliveryEnabled: Int? = -1

        @SerializedName("tentativeDeliveryDays")
        var tentativeDeliveryDays: Int? = -1

        @SerializedName("enableTax")
        var enableTax: Int? = -1

        @SerializedName("taxGSTValue")
        var taxGSTValue: Int? = -1

        @SerializedName("taxGSTEnabled")
        var taxGSTEnabled: Int? = -1

        @SerializedName("enableHandlingFee")
        var enableHandlingFee: Int? = -1

        @SerializedName("contentMarketAccessStatus")
        var contentMarketAccessStatus: Int? = -1

        @SerializedName("isPmsEnabled")
        var isPmsEnabled: Int? = -1
    }

    /**
     * bundleId defaults to -1 when absent. bundles is declared as a List, which Gson fills with an
     * ArrayList.
     */
    class BundleData {
        @SerializedName("bundleId")
        var bundleId: Int? = -1

        @SerializedName("bundles")
        var bundles: List<Bundle>? = null
    }

    /**
     * The three strings default to empty and courseId defaults to -1. cpShare is a String.
     */
    class Bundle {
        @SerializedName("courseName")
        var courseName: String = ""

        @SerializedName("imageUrl")
        var imageUrl: String = ""

        @SerializedName("courseType")
        var courseType: String = ""

        @SerializedName("courseId")
        var courseId: Int? = -1

        @SerializedName("cpShare")
        var cpShare: String = ""
    }

    /**
     * videoMaxCount and videoMaxDuration default to -1 when absent. Duration is a Long, so it can
     * hold values beyond the Int range.
     */
    class VideoRestrictionModel {

        @SerializedName("restrictionTexts")
        var restrictionTexts: ArrayList<String>? = null

        @SerializedName("isWebVideoAllowed")
        var isWebVideoAllowed: Int = -1

        @SerializedName("isVideoRestricted")
        var isVideoRestricted: Int = -1

        @SerializedName("videoMaxCount")
        var videoMaxCount: Int = -1

        @SerializedName("videoMaxDuration")
        var videoMaxDuration: Long = -1
    }

    /**
     * The keys views and duration both parse into OverviewRestrictionInfoModel, exposed as
     * restrictionViewsModel and restrictionDurationModel.
     */
    data class VideoDisclaimerModel(
            @SerializedName("heading")
            var heading: String? = null,

            @SerializedName("views")
            var restrictionViewsModel: OverviewRestrictionInfoModel? = null,

            @SerializedName("duration")
            var restrictionDurationModel: OverviewRestrictionInfoModel? = null
    )

    /**
     * Reads the key text into textList, a list of strings. subHeading defaults to an empty string.
     */
    data class OverviewRestrictionInfoModel(
            @SerializedName("subHeading")
            var subHeading: String = "",

            @SerializedName("text")
            var textList: List<String>? = null
    )

    /**
     * Both strings default to empty, so a missing key reads as an empty string.
     */
    class Likes {
        @SerializedName("value")
        var value: String = ""

        @SerializedName("icon")
        var icon: String = ""
    }

    /**
     * Shared by emblem, emblem2 and BottomDrawerFooter.emblem. Every field defaults to an empty
     * string.
     */
    class Label {
        @SerializedName("text")
        var text: String = ""

        /**
         * Reads the JSON key color into the property txtColor.
         */
        @SerializedName("color")
        var txtColor: String = ""

        @SerializedName("bgColor")
        var bgColor: String = ""
    }

    /**
     * All four Int flags default to -1. fixedExpiryDate is a nullable String that stays null when
     * the key is absent.
     */
    class Duration {

        @SerializedName("isExpiryFixed")
        var isExpiryFixed: Int = -1

        @SerializedName("expiryDateType")
        var expiryDateType: Int = -1

        @SerializedName("expiryDateValue")
        var expiryDateValue: Int = -1

        @SerializedName("isLifetime")
        var isLifetime: Int = -1

        @SerializedName("fixedExpiryDate")
        var fixedExpiryDate: String? = null
    }

    /**
     * ifInclude defaults to -1 when the key is absent.
     */
    class TaxDetails {
        @SerializedName("ifInclude")
        var ifInclude: Int = -1
    }

    /**
     * A key/name pair of strings that default to empty. It is used both for the states list and
     * for Installments.stateOfPurchase.
     */
    class States {

        @SerializedName("key")
        var key: String = ""

        @SerializedName("name")
        var name: String = ""

    }

}
