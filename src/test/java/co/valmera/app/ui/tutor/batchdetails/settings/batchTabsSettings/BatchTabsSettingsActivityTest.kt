/*
 * Loads batch B7's two active tabs, switches off the second, and saves through the option_1 menu
 * item. The test then checks that the saved tabsColl keeps each tab's id and order and marks the
 * second tab inactive.
 */
package co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings

import android.content.Intent
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.waitFor
import com.google.gson.JsonParser
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import utils.AppConstants

/** Hiding a batch tab: the tabs are listed, one is switched off and the order is saved. */
@RunWith(RobolectricTestRunner::class)
class BatchTabsSettingsActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.run {
            setAccessToken("token-1")
            setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN)
            setUserType(AppConstants.UserType.TUTOR.value)
        }
        // Two tabs, ids 11 and 12 with orders 1 and 2, both active.
        backend.answer("GET", "/api/v1/batches/B7/tabs", 200, """{"data":{"tabs":[
            {"id":11,"tabId":1,"label":"Announcements","order":1,"isActive":1},
            {"id":12,"tabId":3,"label":"Homework","order":2,"isActive":1}]}}""")
        backend.answer("PUT", "/api/v1/batches/B7/tabs", 200, """{"message":"saved"}""")
    }

    @After
    fun stop() = backend.shutdown()

    private fun idleUntil(condition: () -> Boolean) = waitFor(backend, condition)

    @Test
    fun aHiddenTabIsSavedWithTheOrder() {
        val intent = Intent(app, BatchTabsSettingsActivity::class.java).putExtra("PARAM_BATCH_CODE", "B7")
        val activity = Robolectric.buildActivity(BatchTabsSettingsActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_tabs)!!
        // The adapter holding both tabs marks the GET as handled; the rows are then laid out so
        // their view holders can be found.
        idleUntil { list.adapter?.itemCount == 2 }
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        // Position 1 is the Homework tab, id 12; tapping its switch turns it off.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<SwitchCompat>(R.id.switch_active)!!.performClick()

        // clickMenuItem calls the activity's options-item handler with option_1, the save action
        // here.
        shadowOf(activity).clickMenuItem(R.id.option_1)
        idleUntil { activity.isFinishing }
        // last() takes the most recent request, which is the save PUT since the tabs GET came
        // before it.
        val tabs = JsonParser.parseString(backend.requests().last().body()).asJsonObject["tabsColl"].asJsonArray
        // Hiding a tab leaves the order unchanged: (11, 1) and (12, 2).
        assertEquals(listOf(11 to 1, 12 to 2), tabs.map { it.asJsonObject["id"].asInt to it.asJsonObject["order"].asInt })
        // Only the switched-off tab, at index 1, is checked for isActive 0.
        assertEquals(0, tabs[1].asJsonObject["isActive"].asInt)
    }
}
