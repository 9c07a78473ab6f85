/*
 * Checks BasePresenter's error handling against a local Backend server. A server message and a
 * network failure each reach the screen as specific view calls. A 401 flagged with an invalid OTP
 * instead triggers a token refresh and a repeat of the named call. The presenter is built fresh
 * and attached to a RecordingView in setup. The view logs each call as a "name:argument" string,
 * and awaitCall polls the main looper until a given string appears, since results arrive
 * asynchronously.
 */
package co.valmera.app.ui.base

import android.content.Context
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse
import co.valmera.app.data.model.payments.settings.FeeSettingsModel
import co.valmera.app.data.network.retrofit.RetrofitException
import config.AppConfig
import io.reactivex.disposables.CompositeDisposable
import mvp.BaseView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import scheduler.SchedulerProvider
import stubs.backend.Backend
import java.io.IOException

/** How BasePresenter turns a failed call into the screen's error calls, or a token refresh and a retry. */
@RunWith(RobolectricTestRunner::class)
class BasePresenterTest {
    private lateinit var backend: Backend
    private lateinit var app: ValmeraApplication
    private val view = RecordingView()
    private lateinit var presenter: BasePresenter<RecordingView>

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app = ApplicationProvider.getApplicationContext()
        // The view is attached before any call so the error handling has a screen to report to.
        presenter = BasePresenter(app.preferenceStore, SchedulerProvider(), CompositeDisposable())
        presenter.onAttach(view)
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Idles the main looper up to 400 times with 25 ms sleeps, about 10 s of real time, then fails
     * and lists the calls seen.
     */
    private fun awaitCall(call: String) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (call in view.calls) return
            Thread.sleep(25)
        }
        throw AssertionError("no $call in ${view.calls}")
    }

    @Test
    fun serverMessageOrConnectionErrorReachTheScreen() {
        backend.answer("GET", "/api/v1/orgs/1/fee-settings", 403, """{"message":"Not allowed"}""")
        presenter.fetchFeeSettings(-1)
        awaitCall("onError:Not allowed")
        // A 403 yields two calls: the server's text through onError and a fixed string resource
        // through showMessage.
        assertTrue("showMessage:${R.string.error_fetching_tax_settings}" in view.calls)

        // An IOException-backed network error carries no server message, so the screen gets the
        // generic connection error.
        presenter.handleApiError(RetrofitException.networkError(IOException("down")), null, null)
        // last() requires the connection error to be the most recent call.
        assertEquals("showErrorMessage:${R.string.connection_error}", view.calls.last())
    }

    @Test
    fun invalidOtpRefreshesTheTokenAndRepeatsTheCall() {
        val dataManager = app.preferenceStore
        // The refresh request must carry this stored token, as checked below.
        dataManager.setRefreshToken("r1")
        backend.answer("GET", "/api/v1/orgs/1/fee-settings", 401, """{"message":"expired","data":[{"otpInvalid":1}]}""")
        // Calls the data manager directly and blocks, to obtain the real RetrofitException the 401
        // produces; runCatching keeps the exception from ending the test.
        val expired = runCatching { dataManager.fetchFeeSettings(1, null).blockingFirst() }.exceptionOrNull() as RetrofitException
        // The fee-settings answer changes only after the failure, so the repeated call receives
        // 200.
        backend.answer("GET", "/api/v1/orgs/1/fee-settings", 200, """{"data":{"tax":18.0}}""")
        backend.answer("POST", "/api/v1/auth/refresh-token", 200, """{"data":{"token":"new-token","tokenExpiryTime":"99"}}""")

        // The bundle and the API name tell the presenter which call to repeat, and with which
        // parameters, once the token is refreshed.
        presenter.handleApiError(expired, Bundle().apply { putInt("CARETAKER_TUTOR_ID", -1) }, "API_FEE_SETTINGS")

        awaitCall("showFeeSettings")
        // Request 0 was the failed fetch, so index 1 requires the refresh to be the very next
        // request sent.
        val refresh = backend.requests()[1]
        assertEquals("/api/v1/auth/refresh-token", refresh.path())
        assertTrue(refresh.body().contains("\"refreshToken\":\"r1\""))
        // The repeated call sends the new token as the bare Authorization value.
        assertEquals("new-token", backend.requests().last().header("Authorization"))
        // The reply's tax of 18.0 ends up as the stored tax rate.
        assertEquals(18f, dataManager.taxRate)
    }

    /** The screen side, recording what the presenter asks of it. */
    class RecordingView : BaseView {
        /**
         * Calls in the order they were made; most view methods record nothing.
         */
        val calls = mutableListOf<String>()
        override fun showLoading() {}
        override fun hideLoading() {}
        override fun showErrorMessage(resId: Int) { calls += "showErrorMessage:$resId" }
        override fun onError(message: String?) { calls += "onError:$message" }
        override fun showMessage(resId: Int) { calls += "showMessage:$resId" }
        override fun showRetry(params: Bundle?, apiName: String?, errorType: String?) { calls += "showRetry:$apiName" }
        override fun getCurrentOrgId() = 1
        override fun getContext(): Context? = null
        override fun restartApp() {}
        override fun onLogoutComplete() {}
        override fun navigateToLogin() {}
        override fun onOrgDetailsLoaded() {}
        override fun refreshFeeViews() {}
        override fun showFeeSettings(feeSettings: FeeSettingsModel) { calls += "showFeeSettings" }
        override fun onFetchFailed() {}
        override fun showLeadCreated(response: CreateLeadResponse) {}
        override fun showCustomError(message: String?) {}
    }
}
