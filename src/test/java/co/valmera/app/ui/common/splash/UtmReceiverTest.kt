package co.valmera.app.ui.common.splash

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.utm.UtmModel
import co.valmera.app.ui.common.splash.updateUtm.UtmUpdateService
import com.google.gson.Gson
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

/**
 * Install attribution: the Play Store's INSTALL_REFERRER broadcast, as the manifest's receiver
 * gets it, starts the UTM service with the referrer; that service posts the campaign the splash kept
 * when the splash asks it to.
 */
@RunWith(RobolectricTestRunner::class)
class UtmReceiverTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
    }

    @After
    fun stop() = backend.shutdown()

    @Test
    fun theReferrerBroadcastStartsTheUtmServiceAndTheKeptCampaignIsPosted() {
        backend.answer("POST", "/api/v1/utm", 200, "{}")
        val referrer = "utm_source=google&utm_medium=cpc&utm_campaign=spring"
        app.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer))
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(app).nextStartedService
        assertEquals(UtmUpdateService::class.java.name, started.component!!.className)
        assertEquals(referrer, started.getStringExtra("PARAM_UTM_DATA"))

        // the splash keeps the campaign it parsed and starts the service to post it; the broadcast's
        // own start (ACTION_SAVE_UTM) runs first on the service's one worker and posts nothing
        app.preferenceStore.saveUtmDetails(Gson().toJson(UtmModel("google", "cpc", "spring")), referrer)
        val service = Robolectric.buildService(UtmUpdateService::class.java, started).create().startCommand(0, 1)
        service.withIntent(Intent(app, UtmUpdateService::class.java).setAction("ACTION_POST_UTM")).startCommand(0, 2)
        var waited = 0
        while (!app.preferenceStore.isInstallReferrerTracked() && waited++ < 400) Thread.sleep(25)

        val posted = JsonParser.parseString(backend.requests().single { it.path() == "/api/v1/utm" }.body()).asJsonObject
        assertEquals("google", posted.get("utmSource").asString)
        assertEquals("spring", posted.get("utmCampaign").asString)
        assertEquals(referrer, posted.get("referrer").asString)
        assertEquals(true, app.preferenceStore.isInstallReferrerTracked())  // so it is sent once
    }

    @Test
    fun theReferrerBroadcastKeepsTheReferrer() {
        val referrer = "utm_source=google&utm_medium=cpc&utm_campaign=spring"
        app.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer))
        shadowOf(Looper.getMainLooper()).idle()

        Robolectric.buildService(UtmUpdateService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        var waited = 0
        while (app.preferenceStore.getUtmReferrer() != referrer && waited++ < 400) Thread.sleep(25)
        assertEquals(referrer, app.preferenceStore.getUtmReferrer())
    }
}
