/*
 * Tests the store web view screen and the JavaScript bridge it registers on its WebView under the
 * name "mobile". Setup stores an access token and a refresh token before any activity is built.
 * Each test takes the bridge from the shadow WebView and calls it as the page would. The screen
 * answers the page by loading javascript: URLs, which the tests read from lastLoadedUrl. The flows
 * covered are a token refresh, deeplinks to other screens, payments through the checkout with its
 * result fed back by hand, and PDF downloads that end in the in-app viewer with the file kept
 * encrypted.
 */
package co.valmera.app.ui.common.videostore.webview

import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.common.aboutus.CommonWebViewActivity
import co.valmera.app.ui.common.aboutus.VideoEnabledWebView
import co.valmera.app.ui.common.pdfview.PdfViewerActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.waitFor
import com.google.gson.JsonParser
import com.razorpay.Checkout
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import utils.FileDecryptor
import java.io.File

/** A store web page: the page's bridge `mobile` gets a fresh token, opens deeplinks, downloads documents. */
@RunWith(RobolectricTestRunner::class)
class StoreWebViewTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.setAccessToken("token-1")
        app.preferenceStore.setRefreshToken("refresh-1")
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Named idleUntil here, but it only delegates to the shared waitFor together with the stub.
     */
    private fun idleUntil(condition: () -> Boolean) = waitFor(backend, condition)

    @Test
    fun thePageGetsAFreshTokenAndOpensDeeplinks() {
        backend.answer("POST", "/api/v1/auth/refresh-token", 200, """{"data":{"token":"token-2","tokenExpiryTime":"2030-01-01"}}""")
        val page = backend.url() + "store/course/7"
        val activity = Robolectric.buildActivity(StoreWebViewActivity::class.java, StoreWebViewActivity.createIntent(app, page)).setup().get()
        val web = shadowOf(activity.findViewById<VideoEnabledWebView>(R.id.web_view)!!)
        // The page URL from createIntent is loaded unchanged.
        assertEquals(page, web.lastLoadedUrl)
        val bridge = web.getJavascriptInterface("mobile") as WebViewJSBridge

        // The refresh posts the stored refresh token to the stub, stores the new token, and passes
        // it to the page's onRefreshAccessToken. The wait is for that exact javascript: URL.
        bridge.performAction("ACTION_GET_REFRESH_TOKEN")
        idleUntil { web.lastLoadedUrl == "javascript:onRefreshAccessToken('token-2')" }
        val sent = JsonParser.parseString(backend.requests().single { it.path() == "/api/v1/auth/refresh-token" }.body()).asJsonObject
        assertEquals("refresh-1", sent["refreshToken"].asString)
        assertEquals("token-2", app.preferenceStore.accessToken)

        // The older deeplink form is a comma-separated screen name and URL-encoded parameter. The
        // parameter arrives decoded as PARAM_URL.
        bridge.onDeeplinkExecuted("UTIL_WEBVIEW,https%3A%2F%2Fpages.example%2Fnext")
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(CommonWebViewActivity::class.java.name, opened.component!!.className)
        assertEquals("https://pages.example/next", opened.getStringExtra("PARAM_URL"))
    }

    /** The page asks for a payment: the checkout opens with its amount and data, and its answer goes back to the page. */
    @Test
    fun thePagesPaymentsRunTheCheckoutAndTellThePage() {
        app.preferenceStore.setUserDetails("Asha", "9000000001", null) // no e-mail, as after a mobile login
        val activity = Robolectric.buildActivity(StoreWebViewActivity::class.java,
            StoreWebViewActivity.createIntent(app, backend.url() + "store/course/7")).setup().get()
        val web = shadowOf(activity.findViewById<VideoEnabledWebView>(R.id.web_view)!!)
        val bridge = web.getJavascriptInterface("mobile") as WebViewJSBridge
        // One checkout round. It asserts that the pay screen was started for result, primes a paid
        // answer when an id is given, runs the checkout until it finishes, and feeds its result
        // back. It then waits for the named page callback and parses the JSON between "('" and the
        // last "')". With null nothing is primed, and the reply below is CANCELLED.
        fun pay(paidId: String?, answer: String): com.google.gson.JsonObject {
            val pay = shadowOf(activity).nextStartedActivityForResult
            assertEquals(CommonOnlinePayActivity::class.java.name, pay.intent.component!!.className)
            paidId?.let { Checkout.answerNextPaid(it) }
            val checkout = Robolectric.buildActivity(CommonOnlinePayActivity::class.java, pay.intent).setup().get()
            idleUntil { checkout.isFinishing }
            shadowOf(activity).receiveResult(pay.intent, shadowOf(checkout).resultCode, shadowOf(checkout).resultIntent)
            idleUntil { web.lastLoadedUrl.startsWith("javascript:$answer('") }
            return JsonParser.parseString(web.lastLoadedUrl.substringAfter("('").substringBeforeLast("')")).asJsonObject
        }

        // the notes go to the checkout as the page gave them; paid
        bridge.onDeeplinkExecutedV2("""{"screen":"UTIL_PAYMENTS_V2","paramOne":"49900","paramTwo":"{\"planId\":\"p9\"}"}""")
        val paid = pay("pay_9", "onPaymentUpdated")
        // Checkout.lastOptions returns the options the stub last received. The amount passes
        // through as given, and the V2 reply goes to onPaymentUpdated with the payment id.
        assertEquals(49900L, Checkout.lastOptions().getLong("amount"))
        assertEquals("p9", Checkout.lastOptions().getJSONObject("notes").getString("planId"))
        assertEquals("OK", paid["resultCode"].asString)
        assertEquals("pay_9", paid["PARAM_RAZORPAY_ID"].asString)

        // the payment data goes into the notes; left unpaid
        bridge.onDeeplinkExecuted("UTIL_PAYMENTS,100,course-7")
        val unpaid = pay(null, "onMobileUpdate")
        assertEquals(100L, Checkout.lastOptions().getLong("amount"))
        assertEquals("course-7", Checkout.lastOptions().getJSONObject("notes").getString("metadata"))
        assertEquals("CANCELLED", unpaid["resultCode"].asString)
    }

    @Test
    fun aDocumentNotAllowedOutsideTheAppIsKeptEncryptedAndOpensInTheApp() {
        // Watermark off and isAllowOutSideAppPdfDownload 0. The viewer must be told the file is
        // encrypted, the bytes on disk must differ from the download, and FileDecryptor must
        // restore the original text.
        app.preferenceStore.setWatermarkActive(0)
        backend.answer("GET", "/files/notes.pdf", 200, "%PDF-1.4 notes")
        backend.answer("POST", "/api/v1/courses/7/content/5/viewed", 200, """{"message":"ok"}""")
        val activity = Robolectric.buildActivity(StoreWebViewActivity::class.java,
            StoreWebViewActivity.createIntent(app, backend.url() + "store/course/7")).setup().get()
        val bridge = shadowOf(activity.findViewById<VideoEnabledWebView>(R.id.web_view)!!).getJavascriptInterface("mobile") as WebViewJSBridge

        bridge.performAction("ACTION_DOWNLOAD_PDF_OFFLINE", """{"id":5,"courseId":7,"type":3,"name":"Notes","format":"pdf",
            "url":"${backend.url()}files/notes.pdf","isAllowOutSideAppPdfDownload":0}""")
        // Waits for the content-viewed report for id 5, then expects the PDF viewer to have been
        // started.
        idleUntil { backend.requests().any { it.path() == "/api/v1/courses/7/content/5/viewed" } }
        val viewer = shadowOf(activity).nextStartedActivity
        assertEquals(PdfViewerActivity::class.java.name, viewer.component!!.className)
        assertEquals(1, viewer.getIntExtra("PARAM_IS_ENCRYPTED", 0))
        val kept = File(viewer.getStringExtra("PARAM_DOC_FILE")!!)
        assertNotEquals("%PDF-1.4 notes", kept.readText())
        assertEquals("%PDF-1.4 notes", FileDecryptor.decrypt(app, kept).readText())

        // a document that can't be watermarked is kept as it came
        app.preferenceStore.setWatermarkActive(1)
        backend.answer("GET", "/files/draft.pdf", 200, "%PDF-1.4 draft")
        backend.answer("POST", "/api/v1/courses/7/content/6/viewed", 200, """{"message":"ok"}""")
        // Same download with the watermark on, for content 6. The kept file is read back through
        // FileDecryptor and must equal what the stub served.
        bridge.performAction("ACTION_DOWNLOAD_PDF_OFFLINE", """{"id":6,"courseId":7,"type":3,"name":"Draft","format":"pdf",
            "url":"${backend.url()}files/draft.pdf","isAllowOutSideAppPdfDownload":0}""")
        idleUntil { backend.requests().any { it.path() == "/api/v1/courses/7/content/6/viewed" } }
        val draft = File(shadowOf(activity).nextStartedActivity.getStringExtra("PARAM_DOC_FILE")!!)
        assertEquals("%PDF-1.4 draft", FileDecryptor.decrypt(app, draft).readText())
    }
}
