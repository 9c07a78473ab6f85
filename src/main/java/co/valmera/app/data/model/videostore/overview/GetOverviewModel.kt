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

import ls.c_2

import constants.AppConstants

/**
 * Nested types here are static except MetaData, which is inner. All nullable members default to
 * null or a sentinel, so callers must handle every field being unassigned.
 */
class GetOverviewModel : BaseResponseModel() {

    @c_2("data")
    var overviewModel: OverViewModel? = null

    /**
     * Only wrapper around the course object. A null overViewCourseModel leaves the rest of the
     * tree unreachable.
     */
    class OverViewModel {
        @c_2("course")
        var overViewCourseModel: OverViewCourseModel? = null

    }

    class OverViewCourseModel {

        @c_2("details")
        var details: OverviewCourseDetailModel? = null

        @c_2("paymentSummary")
        var paymentSummary: OverviewPaymentSummaryModel? = null

        @c_2("createdBy")
        var createdBy: OverviewCreatedModel? = null

        @c_2("priceDetails")
        var priceDetails: OverviewPriceDetails? = null

        @c_2("priceDetailsForGuest")
        var priceDetailsForGuest: CouponDetailModel? = null

        @c_2("resources")
        var resources: OverviewResourcesModel? = null

        @c_2("videoDisclaimer")
        var videoDisclaimerModel: VideoDisclaimerModel? = null

        @c_2("videoRestrictions")
        var videoRestrictionModel: VideoRestrictionModel? = null

        @c_2("chatDetails")
        var chatUser: UserBaseModel? = null

        @c_2("upcomingLiveClasses")
        var upcomingLiveClasses: UpcomingLiveClasses? = null

        @c_2("socialLinks")
        var socialLinks: SocialLinks? = null

        @c_2("endSessionCard")
        var endSessionCard: EndSessionCard? = null

        @c_2("freeContent")
        var freeContent: ArrayList<ContentBaseModel>? = null

        @c_2("categories")
        var categories: ArrayList<CategoryResponseModel.CategoryResponse>? = null

        /**
         * The property name differs from the annotation argument. When renaming either one, keep
         * the other unchanged.
         */
        @c_2("subCategories")
        var tags: ArrayList<NameId>? = null

        @c_2("coownerList")
        var coownerList: ArrayList<FacultiesInfoModel>? = null //co owners for the course

        /**
         * Label is also reused by BottomDrawerFooter.emblem, so changing Label affects both
         * places.
         */
        @c_2("emblem")
        var label: Label? = null
        @c_2("emblem2")
        var samplingLabel: Label? = null
        @c_2("likes")
        var likes: Likes? = null
        @c_2("duration")
        var duration: Duration? = null
        @c_2("liveCard")
        var liveCard: BatchDetailsModel.LiveCard? = null
        @c_2("goLiveCard")
        var goLiveCard: BatchDetailsModel.LiveCard? = null
        @c_2("zoomLiveCard")
        var zoomLiveCard: BatchDetailsModel.LiveCard? = null
        @c_2("metaData")
        var metadata: MetaData? = null

        /**
         * Code outside this class cannot assign this list. It stays null unless populated some
         * other way.
         */
        @c_2("multipleValidity")
        var multipleValidity: ArrayList<MultipleValidityModel>? = null
            private set

        @c_2("taxDetails")
        var taxDetails: TaxDetails? = null

        @c_2("importInfo")
        var importInfo: ImportInfo? = null

        @c_2("alert")
        var alert: String? = null

        @c_2("userShipmentAddress")
        var userShipmentAddress: UserShipmentAddress? = null
            private set

        @c_2("physicalShipment")
        var physicalShipment: PhysicalShipment? = null
            private set

        @c_2("installments")
        var installments: Installments? = null
            private set

        /**
         * Declared val with a -1 default. Kotlin code cannot reassign it, so -1 means no selection
         * was provided.
         */
        @c_2("multipleValiditySelected")
        val multipleValiditySelected: Int? = -1
        /**
         * Starts as an empty list rather than null, but the type still allows null. Callers need
         * both an isEmpty and a null check.
         */
        @c_2("states")
        var states: ArrayList<States>? = arrayListOf()
        /**
         * Like states, it starts empty, yet a null assignment is still possible.
         */
        @c_2("cardData")
        var cardData: ArrayList<CourseFooterModel>? = arrayListOf()

        @c_2("coownerMeta")
        var coownerMeta: CoownerMeta? = null

        @c_2("samplingData")
        var samplingData: SamplingData? = null

        /**
         * Setter is private, so only this class can replace it from Kotlin code.
         */
        @c_2("certificateDetail")
        var certificateDetail: CertificateDetail? =  null
            private set
    }

    /**
     * Every Int flag defaults to -1, not 0. A check such as "== 0" would wrongly treat an unset
     * flag as set, so test for -1 separately.
     */
    data class Installments(
        @c_2("installmentData")
        val installmentData: InstallmentsData? = null,
        @c_2("isInstallmentEnabled")
        val isInstallmentEnabled: Int? = -1,
        @c_2("isInstallmentActive")
        val isInstallmentActive: Int? = -1,
        @c_2("activeInstallmentId")
        val activeInstallmentId: Int? = -1,
        @c_2("installmentId")
        val installmentId: Int? = -1,
        @c_2("showInstallmentInfo")
        val showInstallmentInfo: Int? = -1,
        @c_2("installmentInfoData")
        val installmentInfoData: Int? = -1,
        @c_2("purchasedViaInstallment")
        val purchasedViaInstallment: Int? = -1,
        @c_2("installmentAlert")
        val installmentAlert: InstallmentAlert? = null,
        @c_2("courseLockedInfo")
        val courseLockedInfo: CourseLockedInfo? = null,
        @c_2("installmentEmblem")
        val installmentEmblem: InstallmentEmblem? = null,
        @c_2("installmentAlertState")
        val installmentAlertState: Int? = -1,
        @c_2("installmentPaymentData")
        val installmentPaymentData: InstallmentPaymentData? = null,
        @c_2("paidInstallmentSummary")
        val paidInstallmentSummary: PaidInstallmentSummary? = null,
        @c_2("stateOfPurchase")
        val stateOfPurchase: States? = null
    )

    data class CertificateDetail(
        @c_2("text")
        val text : String? = null,
        @c_2("subText")
        val subText : String? = null,
        @c_2("icon")
        val icon : String? = null,
        @c_2("nextIcon")
        val nextIcon : String? = null,
        @c_2("hoverText")
        val hoverText : String? = null,
        @c_2("deeplink")
        val deeplink : DeeplinkModel? = null
    )

    /**
     * The -1 purchaseAmount default is Long, so "amount not given" compares as -1L, not 0.
     */
    data class InstallmentPaymentData(
        @c_2("purchaseText")
        val purchaseText: String? = null,
        @c_2("purchaseAmount")
        val purchaseAmount: Long? = -1,
        @c_2("color")
        val color: String? = null
    )

    /**
     * Shared by the success and failure entries of PaidInstallmentSummary.
     */
    data class PaymentInfo(
        @c_2("status")
        val status : String? = null,
        @c_2("heading")
        val heading : String? = null,
        @c_2("subText")
        val subText : String? = null,
        @c_2("button_text")
        val button_text : String? = null,
        @c_2("deeplink")
        val deeplink : DeeplinkModel? = null
    )

    data class InstallmentsData(
        @c_2("heading")
        val heading: String? = null,
        @c_2("text")
        val text: String? = null,
        @c_2("deeplink")
        val deeplink: DeeplinkModel? = null,
        @c_2("icon")
        val icon: String? = null,
        @c_2("arrowIcon")
        val arrowIcon: String? = null
    )

    data class InstallmentEmblem(
        @c_2("heading")
        val heading: String? = null,
        @c_2("text")
        val text: String? = null,
        @c_2("deeplink")
        val deeplink: DeeplinkModel? = null,
        @c_2("icon")
        val icon: String? = null,
        @c_2("arrowIcon")
        val arrowIcon: String? = null
    )

    data class InstallmentAlert(
        @c_2("alertState")
        val alertState: Int? = -1,
        @c_2("icon")
        val icon: String? = null,
        @c_2("heading")
        val heading: String? = null,
        @c_2("text")
        val text: String? = null,
        @c_2("button")
        val buttonModel: ButtonModel? = null,
        @c_2("purchaseText")
        val purchaseText: String? = null,
        @c_2("purchaseAmount")
        val purchaseAmount: Long? = -1
    )

    data class ButtonModel(
        @c_2("text")
        val text: String? = null,
        @c_2("deeplink")
        val deeplink: DeeplinkModel? = null
    )

    /**
     * Unlike the sibling models, deeplink here is a plain String, not a DeeplinkModel. Code that
     * handles both must convert or branch.
     */
    data class CourseLockedInfo(
        @c_2("heading")
        val heading: String? = null,
        @c_2("text")
        val text: String? = null,
        @c_2("deeplink")
        val deeplink: String? = null,
        @c_2("icon")
        val icon: String? = null,
        @c_2("arrowIcon")
        val arrowIcon: String? = null
    )

    /**
     * installmentNumbers holds Int values. A null list and an empty list are different states.
     */
    data class PaidInstallmentSummary(
        @c_2("fullPayment")
        val fullPayment: String? = null,
        @c_2("info")
        val info: ArrayList<Info>? = null,
        @c_2("button")
        val buttonModel: ButtonModel? = null,
        @c_2("installmentNumbers")
        val installmentNumbers: ArrayList<Int>? = null,
        @c_2("successfulPaymentInfo")
        val successfulPaymentInfo: PaymentInfo? = null,
        @c_2("failurePaymentInfo")
        val failurePaymentInfo: PaymentInfo? = null
    )

    data class Info(
        @c_2("key")
        val key: String? = null,
        @c_2("value")
        val value: Value? = null
    )

    data class Value(
        @c_2("color")
        val color: String? = null,
        @c_2("text")
        val text: String? = null
    )

    data class NextDueDate(
        @c_2("color")
        val color: String? = null,
        @c_2("date")
        val date: String? = null
    )


    /**
     * isPhysicalDeliveryEnabled is var, unlike the other fields. Because this is a data class,
     * changing it alters equals and hashCode. Do not mutate it while an instance sits in a
     * hash-based collection.
     */
    data class PhysicalShipment(
        @c_2("isPhysicalDeliveryEnabled")
        var isPhysicalDeliveryEnabled: Int? = -1,
        @c_2("hoverText")
        val hoverText: String? = null,
        @c_2("tentativeDeliveryDays")
        val tentativeDeliveryDays: String? = null,
        @c_2("icon")
        val icon: String? = null,
        @c_2("text")
        val text: String? = null
    )

    /**
     * deliveryAddressId defaults to -1 when no address id is present.
     */
    data class UserShipmentAddress(
        @c_2("deliveryAddressId")
        val deliveryAddressId: Int? = -1,
        @c_2("address")
        val address: String? = null,
        @c_2("phoneNumber")
        val phoneNumber: String? = null,
    )

    /**
     * price and discount are mutable and default to 0, not -1. A missing price reads the same as a
     * zero price.
     */
    data class EndSessionCard(
        @c_2("courseName")
        val courseName : String? = null,
        @c_2("courseImageUrl")
        val courseImageUrl : String? = null,
        @c_2("title")
        val title : String? = null,
        @c_2("text")
        val text : String? = null,
        @c_2("handlingChargesText")
        val handlingChargesText : String? = null,
        @c_2("price")
        var price : Int? = 0,
        @c_2("discount")
        var discount : Int? = 0,
        @c_2("buttonText")
        val buttonText : String? = null,
        @c_2("bottomDrawerFooter")
        val bottomDrawerFooter : BottomDrawerFooter? =  null
    )

    data class BottomDrawerFooter(
        @c_2("icon")
        val icon : String? = null,
        @c_2("heading")
        val heading : String? = null,
        @c_2("subHeading")
        val subHeading : String? = null,
        @c_2("emblem")
        val emblem : Label? = null
    )

    /**
     * moreAppsText is var, so equality between two SocialLinks can change after construction.
     */
    data class SocialLinks(
        @c_2("links")
        val links: ArrayList<Links>? = null,
        @c_2("copyUrl")
        val copyUrl: String? = null,
        @c_2("moreAppsText")
        var moreAppsText: String? = null,
        @c_2("publishText")
        val publishText: String? = null,
    )

    /**
     * type and shareText are mutable. This affects data-class equality in the same way.
     */
    data class Links(
        @c_2("type")
        var type: String? = null,
        @c_2("iconUrl")
        val iconUrl: String? = null,
        @c_2("shareUrl")
        val shareUrl: String? = null,
        @c_2("shareText")
        var shareText: String? = null,
        @c_2("appName")
        val appName: String? = null
    )

    /**
     * isEnabled and isViewAllEnabled default to null, not -1 like most other flags. Comparisons
     * must allow for null.
     */
    data class UpcomingLiveClasses(
        @c_2("text")
        val text: String? = null,
        @c_2("subText")
        val subText: String? = null,
        @c_2("isEnabled")
        val isEnabled: Int? = null,
        @c_2("isViewAllEnabled")
        val isViewAllEnabled: Int? = null,
        @c_2("data")
        val upcomingLiveClasses: ArrayList<UpcomingLiveModel>? = null
    )

    data class CoownerMeta(
        @c_2("header")
        val header: String? = null,
        @c_2("isNew")
        val isNew: Boolean? = null
    )

    /**
     * Flags default to AppConstants.YesNo.NO.value instead of -1. An absent sampling flag
     * therefore reads as an explicit "no".
     */
    data class SamplingData(
        @c_2("isEnabled")
        val isEnabled: Int? = AppConstants.YesNo.NO.value,
        @c_2("showNewIcon")
        val showNewIcon: Int? = AppConstants.YesNo.NO.value,
        @c_2("showHint")
        val showHint: Int? = AppConstants.YesNo.NO.value,
        @c_2("isEditable")
        val isEditable: Int? = AppConstants.YesNo.NO.value,
        @c_2("text")
        val text: String? = null,
        @c_2("hintText")
        val hintText: String? = null,
        @c_2("editHintText")
        val editHintText: String? = null,
        @c_2("headerText")
        val headerText: String? = null,
        @c_2("warningText")
        val warningText: String? = null,
        @c_2("duration")
        val duration: String? = null,
    )

    /**
     * Extends CourseBaseModel. The duration here is a String, while OverViewCourseModel.duration
     * is a Duration object.
     */
    class OverviewCourseDetailModel : CourseBaseModel() {

        @c_2("shareStatus")
        var shareStatus: String? = null

        @c_2("strip")
        var strip: OverviewCourseStrip? = null

        @c_2("courseExpiresAt")
        var courseExpiresAt: String? = null

        @c_2("duration")
        var duration: String? = null

        class OverviewCourseStrip {
            @c_2("value")
            var value: String? = null

            @c_2("color")
            var color: String? = null
        }
    }

    /**
     * Counts are non-null and default to 0, so a missing count shows as zero items.
     */
    class OverviewResourcesModel {
        @c_2("videos")
        var videos: Int = 0

        @c_2("files")
        var files: Int = 0

        @c_2("tests")
        var tests: Int = 0
    }

    class OverviewCreatedModel {
        @c_2("name")
        var name: String? = null

        @c_2("institute")
        var institute: String? = null

        @c_2("phoneNumber")
        var phoneNumber: String? = null

        @c_2("sharedPermissions")
        var sharedPermissions: ArrayList<ResellPermissionModel>? = null
    }


    class OverviewPaymentSummaryModel {
        @c_2("amount")
        var amount: String? = null

        @c_2("receiptDate")
        var receiptDate: String? = null

        @c_2("receiptUrl")
        var receiptUrl: String? = null
    }

    /**
     * totalAmount defaults to -1 but totalPayableAmount defaults to 0. A -1 total means the value
     * was never given, while 0 payable cannot be told apart from a free course.
     */
    class OverviewPriceDetails {

        @c_2("totalAmount")
        var totalAmount: Long = -1

        /** payable amount */
        @c_2("totalPayableAmount")
        var totalPayableAmount: Long = 0

        @c_2("coursePrice")
        var coursePrice: Float? = null

        @c_2("discount")
        var discount: Float? = null

        @c_2("handlingCharges")
        var handlingCharges: Float? = null

        @c_2("isPriceDetails")
        var isPriceDetails: Int? = null

        @c_2("priceBreakup")
        var priceBreakup: PriceBreakupModel? = null

        @c_2("resalePricing")
        var resalePricing: ResalePricingModel? = null

        @c_2("tncUrl")
        var tncUrl: String? = null

        @c_2("isPreview")
        var isPreview: Int = -1

        /**
         * Defaults to 1.0f, which leaves any amount multiplied by it unchanged, e.g. 500 × 1.0 =
         * 500. It is still nullable, so a null must be handled before multiplying.
         */
        @c_2("handlingFactor")
        var handlingFactor: Float? = 1.0f

        @c_2("ifFeeHandledByTutor")
        var ifFeeHandledByTutor: Int? = -1
    }


    /**
     * Both strings default to "" rather than null. Emptiness, not nullity, marks a missing value.
     */
    class ImportInfo {
        @c_2("bgColor")
        var bgColor: String = ""

        @c_2("text")
        var text: String = ""
    }

    /**
     * Declared inner, so each instance holds a reference to an enclosing GetOverviewModel. It
     * cannot be constructed without one, unlike every other nested type here.
     */
    inner class MetaData {
        @c_2("hasCoupon")
        var hasCoupon: Int = -1

        @c_2("hasViewed")
        var hasViewed: Int = -1

        @c_2("id")
        var id: Int = -1

        @c_2("isFeatured")
        var isFeatured: Int = -1

        @c_2("isShareable")
        var isShareable: Int = -1

        @c_2("isPreview")
        var isPreview: Int = -1

        @c_2("isLiked")
        var isLiked: Int = -1

        /**
         * Private setter. This flag and isTbTest stay null unless filled in some way other than a
         * Kotlin assignment.
         */
        @c_2("isFreeCourse")
        var isFreeCourse: Int? = null
            private set

        @c_2("isPromoApplicable")
        var isPromoApplicable: Int = -1

        @c_2("isPurchased")
        var isPurchased: Int = -1

        @c_2("isReselling")
        var isReselling: Int = -1

        @c_2("isResellerUpdated")
        var isResellerUpdated: Int = -1

        @c_2("isOwn")
        var isOwn: Int = -1

        /**
         * Stored as the string "-1", not a date or null. Date parsing must skip this value first.
         */
        @c_2("ownerExpiryDate")
        var ownerExpiryDate: String = "-1"

        @c_2("isPriceEditable")
        var isPriceEditable: Int = -1

        @c_2("isNameEditable")
        var isNameEditable: Int = -1

        @c_2("isDescriptionEditable")
        var isDescriptionEditable: Int = -1

        @c_2("isDeletable")
        var isDeletable: Int = -1

        @c_2("isImageEditable")
        var isImageEditable: Int = -1

        @c_2("canEditPermissions")
        var canEditPermissions: Int = -1

        @c_2("singlePaymentLink")
        var singlePaymentLink: String? = null

        @c_2("isPublished")
        var isPublished: Int = -1

        @c_2("canEditCourse")
        var canEditCourse: Int = -1

        @c_2("canDeleteCourse")
        var canDeleteCourse: Int = -1

        @c_2("canPublishCourse")
        var canPublishCourse: Int = -1

        @c_2("isTbTest")
        var isTbTest: Int? = null
            private set

        @c_2("canMarkAsFeatured")
        var canMarkAsFeatured: Int = -1

        @c_2("isMoreOptionEnabled")
        var isMoreOptionEnabled: Int = -1

        @c_2("recommendTitle")
        var recommendTitle: String? = null

        @c_2("recommendMessage")
        var recommendMessage: String? = null

        /**
         * price and discount start at 0F, so an unset price reads as free.
         */
        @c_2("price")
        var price: Float? = 0F

        @c_2("discount")
        var discount: Float? = 0F

        @c_2("isRecommendedCourseAvailable")
        var isRecommendedCourseAvailable: Int = -1

        /**
         * Private setter. When present, bundleData is only readable from outside.
         */
        @c_2("bundleData")
        var bundleData: BundleData? = null
            private set

        @c_2("showSignUp")
        var showSignUp: Int = -1

        @c_2("tncUrl")
        var tncUrl: String? = null

        @c_2("toShowShareObjects")
        var toShowShareObjects: Int = -1

        @c_2("isDocDownloadable")
        var isDocDownloadable: Int = -1

        @c_2("maxDiscount")
        var maxDiscount: String? = null

        @c_2("isPhysicalDeliveryEnabled")
        var isPhysicalDeliveryEnabled: Int? = -1

        @c_2("tentativeDeliveryDays")
        var tentativeDeliveryDays: Int? = -1

        @c_2("enableTax")
        var enableTax: Int? = -1

        @c_2("taxGSTValue")
        var taxGSTValue: Int? = -1

        @c_2("taxGSTEnabled")
        var taxGSTEnabled: Int? = -1

        @c_2("enableHandlingFee")
        var enableHandlingFee: Int? = -1

        @c_2("contentMarketAccessStatus")
        var contentMarketAccessStatus: Int? = -1

        @c_2("isPmsEnabled")
        var isPmsEnabled: Int? = -1
    }

    /**
     * bundleId defaults to -1, and bundles may be null or empty.
     */
    class BundleData {
        @c_2("bundleId")
        var bundleId: Int? = -1

        @c_2("bundles")
        var bundles: List<Bundle>? = null
    }

    /**
     * courseId is the only nullable field. The strings default to "".
     */
    class Bundle {
        @c_2("courseName")
        var courseName: String = ""

        @c_2("imageUrl")
        var imageUrl: String = ""

        @c_2("courseType")
        var courseType: String = ""

        @c_2("courseId")
        var courseId: Int? = -1

        @c_2("cpShare")
        var cpShare: String = ""
    }

    /**
     * videoMaxDuration is Long while videoMaxCount is Int. Keep the types in mind when comparing
     * them with limits.
     */
    class VideoRestrictionModel {

        @c_2("restrictionTexts")
        var restrictionTexts: ArrayList<String>? = null

        @c_2("isWebVideoAllowed")
        var isWebVideoAllowed: Int = -1

        @c_2("isVideoRestricted")
        var isVideoRestricted: Int = -1

        @c_2("videoMaxCount")
        var videoMaxCount: Int = -1

        @c_2("videoMaxDuration")
        var videoMaxDuration: Long = -1
    }

    data class VideoDisclaimerModel(
            @c_2("heading")
            var heading: String? = null,

            @c_2("views")
            var restrictionViewsModel: OverviewRestrictionInfoModel? = null,

            @c_2("duration")
            var restrictionDurationModel: OverviewRestrictionInfoModel? = null
    )

    /**
     * subHeading defaults to "". textList may be null.
     */
    data class OverviewRestrictionInfoModel(
            @c_2("subHeading")
            var subHeading: String = "",

            @c_2("text")
            var textList: List<String>? = null
    )

    class Likes {
        @c_2("value")
        var value: String = ""

        @c_2("icon")
        var icon: String = ""
    }

    class Label {
        @c_2("text")
        var text: String = ""

        @c_2("color")
        var txtColor: String = ""

        @c_2("bgColor")
        var bgColor: String = ""
    }

    /**
     * All Int fields default to -1. fixedExpiryDate is null unless the expiry is fixed to a date.
     */
    class Duration {

        @c_2("isExpiryFixed")
        var isExpiryFixed: Int = -1

        @c_2("expiryDateType")
        var expiryDateType: Int = -1

        @c_2("expiryDateValue")
        var expiryDateValue: Int = -1

        @c_2("isLifetime")
        var isLifetime: Int = -1

        @c_2("fixedExpiryDate")
        var fixedExpiryDate: String? = null
    }

    class TaxDetails {
        @c_2("ifInclude")
        var ifInclude: Int = -1
    }

    /**
     * Also used as Installments.stateOfPurchase, so changes here affect both uses.
     */
    class States {

        @c_2("key")
        var key: String = ""

        @c_2("name")
        var name: String = ""

    }

}
