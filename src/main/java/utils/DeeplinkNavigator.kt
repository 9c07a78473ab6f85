package utils

import android.content.Context
import android.content.Intent
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.ui.base.BottomSheetBaseActivity
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity
import co.valmera.app.ui.common.pickcontact.PickContactActivity
import co.valmera.app.ui.tutor.grow.common.MarketingCollateralActivity

/**
 * Routes a deeplink's screen key (DeeplinkModel.screen) to the screen that shows it, passing the
 * model's params as that screen's extras. The table holds only the screens in the build; a key not
 * in it yields no intent and navigating to it does nothing.
 */
object DeeplinkNavigator {

    /** The same calls reached as DeeplinkNavigator.DeeplinkHandler.x (Java) or DeeplinkNavigator.handler.x. */
    object DeeplinkHandler {
        @JvmStatic
        @JvmOverloads
        fun openDeeplink(context: Context, model: DeeplinkModel?, userType: Int? = null) = navigate(context, model, userType)

        @JvmStatic
        @JvmOverloads
        fun handleDeeplink(context: Context, model: DeeplinkModel?, userType: Int? = null) = navigate(context, model, userType)

        @JvmStatic
        fun openHelpVideo(context: Context?, helpVideo: HelpVideoData?) = DeeplinkNavigator.openHelpVideo(context, helpVideo)

        /** Opens the model's screen, telling it where it was opened from ([source], extra "PARAM_SOURCE"). */
        @JvmStatic
        fun handleDeeplink(context: Context, model: DeeplinkModel?, source: String?) {
            val intent = getDeeplinkIntent(context, model) ?: return
            if (!source.isNullOrEmpty()) intent.putExtra("PARAM_SOURCE", source)
            context.startActivity(intent)
        }
    }

    @JvmField
    val handler = DeeplinkHandler

    /** The intent that opens the model's screen, or null when its key has no screen in the build. */
    @JvmStatic
    @JvmOverloads
    fun getDeeplinkIntent(context: Context, model: DeeplinkModel?, userType: Int? = null): Intent? {
        model ?: return null
        return when (model.screen) {
            // The sheet reads the whole model (the URL is paramOne).
            "UTIL_BROWSER" -> Intent(context, BottomSheetBaseActivity::class.java).putExtra("DEEPLINK_MODEL", model)
            // Started for a result: the picked contacts come back as "param_selected_contacts".
            "UTIL_CONTACTS" -> Intent(context, PickContactActivity::class.java)
            // The grow screen: paramTwo is the poster category, as the push service passes it.
            "SCREEN_MARKETING_COLLATERAL" -> Intent(context, MarketingCollateralActivity::class.java)
                .putExtra("PARAM_CATEGORY_INFO", model.paramTwo)
            // The login sheet reads the whole model: paramOne the source level, paramTwo the prefill or login type.
            "UTIL_LOGIN_REGISTRATION" -> Intent(context, LoginBottomSheetActivity::class.java).putExtra("DEEPLINK_MODEL", model)
            // one home tab alone (paramOne its screen, e.g. SCREEN_TIMETABLE; paramTwo the title; paramThree its query)
            "DYNAMIC_SCREEN" -> Intent(context, co.valmera.app.ui.common.dynamicscreen.DynamicScreenActivity::class.java)
                .putExtra("EXTRA_PARAM_ONE", model.paramOne)
                .putExtra("EXTRA_PARAM_TWO", model.paramTwo)
                .putExtra("EXTRA_PARAM_THREE", model.paramThree)
            // paramOne the page's URL
            "UTIL_WEBVIEW" -> co.valmera.app.ui.common.aboutus.CommonWebViewActivity.createIntent(context, model.paramOne)
            // a broadcast starts from picking its recipients
            "SCREEN_START_BROADCAST" -> Intent(context, co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity::class.java)
                .putExtra("extra_type", "broadcast")
                .putExtra("extra_title", context.getString(co.valmera.app.R.string.label_start_broadcast))
                .putExtra("broadcast_deeplink", "BROADCAST_DEEPLINK")
            // a live session's pre-join check (paramOne the session id), as "rejoin" opens it
            "LIVE_SESSION" -> co.valmera.app.ui.antmedia.ui.session.activities.SessionPreviewActivity.createIntent(context,
                userTypeOf(context, userType) == utils.AppConstants.UserType.TUTOR.value, model.paramOne ?: "", true, null, "", null, null, null, -1, false)
                .putExtra("PARAM_LIST", model.paramList) // a batch's class comes as its paramList alone
            // a course of the store (paramOne its id)
            "COURSE_DETAILS" -> Intent(context, co.valmera.app.ui.common.videostore.coursedetail.CourseDetailActivity::class.java)
                .putExtra("PARAM_COURSE_ID", model.paramOne?.toIntOrNull() ?: -1)
            // paramOne the YouTube key, paramTwo the resource type (YOUTUBE_HTML: the
            // iframe options for the screen's own controls), paramThree "true" for the speed menu,
            // paramFour the resource's id, paramSource and paramFive where it was opened from
            "UTIL_VIDEO" -> co.valmera.app.ui.tutor.batchdetails.resources.ytcustom.YTPlayerActivity.createIntent(context,
                model.paramTwo == MediaConstants.ResourceType.YOUTUBE_HTML.type, model.paramThree == "true",
                model.paramOne, model.paramFive, model.paramSource, model.paramFour?.toIntOrNull(), null)
            // the fee dashboard (paramOne the tab to open: unpaid, upcoming, paid)
            "SCREEN_FEE_MANAGEMENT" -> Intent(context, co.valmera.app.ui.tutor.feemanagement.PaymentsActivity::class.java)
                .putExtra("EXTRA_TAB_NAME", model.paramOne)
            // a conversation (paramFour its id); paramSource "PARAM_IS_FROM_ON_APP_LINK" when
            // opened from an app link (the chat then goes back through the landing screen)
            "CHAT_DETAILS" -> Intent(context, co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity::class.java)
                .apply {
                    model.paramFour?.let { putExtra("PARAM_CONVERSATION_ID", it) }
                    model.paramSource?.let { putExtra("PARAM_IS_FROM_ON_APP_LINK", it) }
                }
            // a batch, the tutor's screen or the student's (paramOne its code, paramTwo the
            // tab to open, paramThree the video of the videos tab)
            "SCREEN_BATCH_DETAILS" -> Intent(context, if (userTypeOf(context, userType) == utils.AppConstants.UserType.TUTOR.value)
                co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity::class.java
            else co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity::class.java)
                .putExtra("PARAM_BATCH_CODE", model.paramOne)
                .putExtra("param_open_tab", model.paramTwo)
                .putExtra("PARAM_THREE", model.paramThree)
            // the user's home on its chats tab, as the app links open it
            "SCREEN_CHATS" -> Intent(context, when (userTypeOf(context, userType)) {
                utils.AppConstants.UserType.TUTOR.value -> co.valmera.app.ui.tutor.home.HomeActivity::class.java
                utils.AppConstants.UserType.PARENT.value -> co.valmera.app.ui.parent.home.ParentHomeActivity::class.java
                else -> co.valmera.app.ui.student.home.StudentHomeActivity::class.java
            }).putExtra("PARAM_TAB_NAME", "SCREEN_CHATS").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // a new coupon starts from its discount type, as the create button opens it
            "COUPON_CREATE" -> Intent(context, co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType::class.java)
            // the course overview page (paramOne its URL) in the store's web page
            "COURSE_OVERVIEW_WEBVIEW" -> co.valmera.app.ui.common.videostore.webview.StoreWebViewActivity.createIntent(context, model.paramOne)
            // a web page's payment: paramOne the amount in paise, paramTwo the payment data (UTIL_PAYMENTS)
            // or the checkout's notes (UTIL_PAYMENTS_V2); started for a result, which goes back to the page
            "UTIL_PAYMENTS" -> Intent(context, co.valmera.app.ui.common.utils.CommonOnlinePayActivity::class.java)
                .putExtra("PARAM_AMOUNT", model.paramOne)
                .putExtra("PARAM_UTIL_PAYMENT_DATA", model.paramTwo)
            "UTIL_PAYMENTS_V2" -> Intent(context, co.valmera.app.ui.common.utils.CommonOnlinePayActivity::class.java)
                .putExtra("PARAM_AMOUNT", model.paramOne)
                .putExtra("PARAM_UTIL_NOTES_DATA", model.paramTwo)
            // a course's folder, as the app links open it (paramOne the course id, paramTwo the folder id)
            "CONTENT_DETAILS" -> Intent(context, co.valmera.app.ui.common.videostore.batchdetail.ContentActivity::class.java)
                .putExtra("PARAM_COURSE_ID", model.paramOne?.toIntOrNull() ?: -1)
                .putExtra("PARAM_FOLDER_ID", model.paramTwo?.toIntOrNull() ?: -1)
                .putExtra("PARAM_AMOUNT", 0L)
            else -> null
        }
    }

    /** The given user type, else the logged-in user's. */
    private fun userTypeOf(context: Context, userType: Int?): Int? =
        userType ?: (context.applicationContext as? co.valmera.app.ValmeraApplication)?.preferenceStore?.userType

    @JvmStatic
    @JvmOverloads
    fun buildIntent(context: Context, model: DeeplinkModel?, userType: Int? = null): Intent? = getDeeplinkIntent(context, model, userType)

    @JvmStatic
    fun createIntent(context: Context, model: DeeplinkModel?): Intent? = getDeeplinkIntent(context, model)

    /** Opens the model's screen; an unknown key or a missing model opens nothing. */
    @JvmStatic
    @JvmOverloads
    fun navigate(context: Context, model: DeeplinkModel?, userType: Int? = null) {
        val intent = getDeeplinkIntent(context, model, userType) ?: return
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    @JvmStatic
    @JvmOverloads
    fun open(context: Context, model: DeeplinkModel?, userType: Int? = null) = navigate(context, model, userType)

    @JvmStatic
    @JvmOverloads
    fun handle(context: Context, model: DeeplinkModel?, userType: Int? = null) = navigate(context, model, userType)

    @JvmStatic
    @JvmOverloads
    fun openDeeplink(context: Context, model: DeeplinkModel?, userType: Int? = null) = navigate(context, model, userType)

    /** Opens the org's help and support (its deeplink); nothing when the org gives none. */
    @JvmStatic
    fun openHelpAndSupport(context: Context, helpAndSupport: DeeplinkModel?, userType: Int? = null) {
        helpAndSupport ?: return
        navigate(context, helpAndSupport, userType)
    }

    /** Plays a help video: opens the screen its deeplink names (batches). */
    @JvmStatic
    fun openHelpVideo(context: Context?, helpVideo: HelpVideoData?) {
        context ?: return
        navigate(context, helpVideo?.deeplink)
    }

    // home: a deeplink kept for after the start (a DeeplinkModel's JSON) opens from the app's context
    @JvmStatic
    fun handleDeeplink(link: String) {
        val model = com.google.gson.Gson().fromJson(link, DeeplinkModel::class.java) ?: return
        navigate(co.valmera.app.ValmeraApplication.appContext, model)
    }
}
