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

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun aKnownKeyOpensItsScreenWithTheModel() {
        DeeplinkNavigator.navigate(activity, DeeplinkModel(screen = "UTIL_BROWSER", paramOne = "https://example.org/a"), null)

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(BottomSheetBaseActivity::class.java.name, started.component!!.className)
        assertEquals("https://example.org/a", started.getParcelableExtra<DeeplinkModel>("DEEPLINK_MODEL")!!.paramOne)
    }

    @Test
    fun anUnknownKeyOpensNothing() {
        val model = DeeplinkModel(screen = "NO_SUCH_SCREEN", paramOne = "x")
        assertNull(DeeplinkNavigator.getDeeplinkIntent(activity, model))
        DeeplinkNavigator.navigate(activity, model)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
