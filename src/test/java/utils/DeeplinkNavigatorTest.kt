/*
 * Checks the deeplink router against a bare Robolectric activity, reading what it would start
 * through the shadow's next started intent. A key in the router's table starts its screen with the
 * model under DEEPLINK_MODEL; an unknown key yields no intent and starts nothing. A table of keys
 * and user types checks the target class and, where given, one string extra of each intent.
 */
package utils

import android.app.Activity
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BottomSheetBaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The deeplink router: a key in its table opens that screen with the model, an unknown key opens nothing. */
@RunWith(RobolectricTestRunner::class)
class DeeplinkNavigatorTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own fresh activity with no
     * leftover started intents.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun aKnownKeyOpensItsScreenWithTheModel() {
        // UTIL_BROWSER opens the bottom-sheet base screen, which reads its URL from the parcelled
        // model rather than from a plain extra.
        DeeplinkNavigator.navigate(activity, DeeplinkModel(screen = "UTIL_BROWSER", paramOne = "https://example.org/a"), null)

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(BottomSheetBaseActivity::class.java.name, started.component!!.className)
        assertEquals("https://example.org/a", started.getParcelableExtra<DeeplinkModel>("DEEPLINK_MODEL")!!.paramOne)
    }

    @Test
    fun anUnknownKeyOpensNothing() {
        val model = DeeplinkModel(screen = "NO_SUCH_SCREEN", paramOne = "x")
        // An unknown key gives a null intent, and navigate then starts no activity.
        assertNull(DeeplinkNavigator.getDeeplinkIntent(activity, model))
        DeeplinkNavigator.navigate(activity, model)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theAddedKeysOpenTheirScreens() {
        // key, user type -> screen, one extra it reads
        listOf(
            Triple(DeeplinkModel(screen = "CHAT_DETAILS", paramFour = "c1"), null, "co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity" to ("PARAM_CONVERSATION_ID" to "c1")),
            Triple(DeeplinkModel(screen = "SCREEN_BATCH_DETAILS", paramOne = "B1"), AppConstants.UserType.TUTOR.value, "co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity" to ("PARAM_BATCH_CODE" to "B1")),
            Triple(DeeplinkModel(screen = "SCREEN_BATCH_DETAILS", paramOne = "B1", paramTwo = "VIDEOS"), AppConstants.UserType.STUDENT.value, "co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity" to ("param_open_tab" to "VIDEOS")),
            Triple(DeeplinkModel(screen = "SCREEN_CHATS"), AppConstants.UserType.PARENT.value, "co.valmera.app.ui.parent.home.ParentHomeActivity" to ("PARAM_TAB_NAME" to "SCREEN_CHATS")),
            Triple(DeeplinkModel(screen = "COUPON_CREATE"), AppConstants.UserType.TUTOR.value, "co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType" to null),
            Triple(DeeplinkModel(screen = "COURSE_OVERVIEW_WEBVIEW", paramOne = "https://example.org/c"), AppConstants.UserType.STUDENT.value, "co.valmera.app.ui.common.videostore.webview.StoreWebViewActivity" to ("PARAM_URL" to "https://example.org/c"))
        ).forEach { (model, userType, expected) ->
            val intent = DeeplinkNavigator.getDeeplinkIntent(activity, model, userType)!!
            // The key is the assertion message, so a failure names the row; SCREEN_BATCH_DETAILS
            // is listed twice because the tutor and student types open different screens.
            assertEquals(model.screen, expected.first, intent.component!!.className)
            // A null extra pair means only the target class is checked for that key.
            expected.second?.let { (extra, value) -> assertEquals(model.screen, value, intent.getStringExtra(extra)) }
        }
    }
}
