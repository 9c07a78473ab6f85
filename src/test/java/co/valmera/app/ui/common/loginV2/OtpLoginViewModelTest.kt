/*
 * Runs OtpLoginViewModel as the app component's view model factory makes it, against a local
 * Backend, and checks the requests it sends and what it writes to the preference store. Each test
 * registers answers, calls the view model, then waits in settled for its LiveData to leave LOADING
 * before asserting. start() must point AppConfig at the backend before any view model makes a
 * call.
 */
package co.valmera.app.ui.common.loginV2

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.base.Resource
import common.Status
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import utils.AppConstants

/**
 * Login by OTP (a wrong OTP) through the login view models as the Dagger graph
 * makes them, DataManager, Retrofit and the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class OtpLoginViewModelTest {
    private lateinit var backend: Backend
    private lateinit var app: ValmeraApplication

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app = ApplicationProvider.getApplicationContext()
    }

    @After
    fun stop() = backend.shutdown()

    private fun factory() = app.appComponent.viewModelFactory()

    /**
     * Up to 400 rounds of idling the main looper then sleeping 25 ms, about 10 s of sleep,
     * returning the first value whose status is not LOADING; a null value counts as unsettled, and
     * running out throws.
     */
    private fun <T> settled(live: LiveData<Resource<T>>): Resource<T> {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            live.value?.takeIf { it.status != Status.LOADING }?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("no result")
    }

    @Test
    fun tutorLogsInWithTheOtpSentToTheirNumber() {
        val viewModel = factory().create(OtpLoginViewModel::class.java)
        backend.answer("POST", "/api/v1/auth/otp", 200, """{"data":{"sessionId":77,"isManualOtp":1}}""")
        backend.answer("POST", "/api/v1/auth/otp/verify", 200,
            """{"data":{"user":{"id":5,"type":3,"name":"Ravi","exists":1,"signedUp":1},"token":"tutor-token","refreshToken":"r5"}}""")

        // sendOtp returns nothing to wait on; its result arrives in getGenerateOtpLiveData, which
        // is where the next line reads it.
        viewModel.sendOtp("9876543210", 1, 0, false, AppConstants.OtpEventType.LOGIN_EVENT.eventType, "91")
        assertEquals(77L, settled(viewModel.getGenerateOtpLiveData()).data!!.sessionId)
        // The session id 77 from the send answer is passed back into verify, and the verify body
        // must carry it.
        val result = settled(viewModel.verifyOtpAndFetchUser("9876543210", "1234", 0, 77L, 1, false))

        assertEquals("tutor-token", (result.data as LoginState.AccessTokenState).accessToken)
        // Destructuring takes the first two recorded requests, expected to be send and then
        // verify.
        val (send, verify) = backend.requests()
        assertTrue(send.body().contains("\"mobile\":\"9876543210\"") && send.body().contains("\"viaSms\":1"))
        assertTrue(verify.body().contains("\"otp\":\"1234\"") && verify.body().contains("\"sessionId\":77"))
        val dataManager = app.preferenceStore
        assertEquals(AppConstants.UserType.TUTOR.value, dataManager.userType)
        assertEquals(AppConstants.LoginMode.MODE_LOGGED_IN.type, dataManager.loginMode)
        assertEquals("tutor-token", dataManager.accessToken)
    }

    @Test
    fun aWrongOtpIsRefusedAndNobodyIsLoggedIn() {
        val viewModel = factory().create(OtpLoginViewModel::class.java)
        // A 400 answer with an error message is the case tested: the verify call must fail and
        // store nothing.
        backend.answer("POST", "/api/v1/auth/otp/verify", 400, """{"message":"Invalid OTP","data":[{"tokenExpired":1}]}""")

        val result = settled(viewModel.verifyOtpAndFetchUser("9876543210", "0000", 0, 77L, 1, false))

        assertEquals(Status.ERROR, result.status)
        // Nothing may have been stored: the session stays invalid and the view model reports no
        // login.
        assertFalse(app.preferenceStore.isSessionValid)
        assertTrue(viewModel.isLoggedIn().not())
    }

    @Test
    fun orgDetailsStillOnTheirWayAreDroppedOnceTheViewModelIsCleared() {
        val path = "/api/v1/orgs/${AppConfig.getOrgId()}"
        // answerLater holds back the answer, so the request is still open when the view model is
        // cleared below.
        backend.answerLater("GET", path, 200, """{"data":{"organization":{"isInternational":1}}}""", 300)
        // A ViewModelStore owned by the test, so clearing it clears the view model while the org
        // details call is pending.
        val store = ViewModelStore()
        ViewModelProvider(store, factory())[OtpLoginViewModel::class.java].getOrgDetails(true)
        // Waits up to about 2 s (200 rounds of 10 ms) for the request to reach the backend, so the
        // clear comes after it was sent.
        repeat(200) { if (backend.requests().none { it.path() == path }) Thread.sleep(10) }
        store.clear()

        // About 1 s of looper idling and sleeping, giving the held-back answer time to arrive; if
        // it were still handled, the organization JSON would be stored.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
        assertNull(app.preferenceStore.organizationJson)
    }
}
