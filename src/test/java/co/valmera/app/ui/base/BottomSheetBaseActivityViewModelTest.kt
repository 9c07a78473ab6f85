/*
 * Exercises verifyUser of BottomSheetBaseActivityViewModel against a local Backend server while a
 * guest access token is stored. OTP verification is sent with the guest token, and then the guest
 * session is logged out with that same token, whether verification succeeds or fails. Success
 * stores the new user's id, type, login mode and refresh token. A 404 instead yields an error
 * carrying registration data. settled polls the returned LiveData until its status leaves LOADING.
 */
package co.valmera.app.ui.base

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.common.loginV2.LoginState
import common.ExceptionError
import common.Status
import config.AppConfig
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
import utils.AppConstants

/**
 * The guest login's view model: a guest verifies an OTP from the login bottom sheet; the guest session is
 * logged out on the server before the user's own session is stored (or registration starts).
 */
@RunWith(RobolectricTestRunner::class)
class BottomSheetBaseActivityViewModelTest {
    private lateinit var backend: Backend
    private lateinit var app: ValmeraApplication
    private lateinit var viewModel: BottomSheetBaseActivityViewModel

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app = ApplicationProvider.getApplicationContext()
        val dataManager = app.preferenceStore
        // The view model wraps a BaseViewModel built from the same application and preference
        // store.
        viewModel = BottomSheetBaseActivityViewModel(BaseViewModel(app, dataManager, SchedulerProvider()), app, dataManager)
        dataManager.setAccessToken("guest-token")
        // Logout is answered in setup because both outcomes call it.
        backend.answer("POST", "/api/v1/auth/logout", 200, """{"message":"ok"}""")
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Returns the first value whose status is not LOADING, polling up to 400 rounds of 25 ms; a
     * null value counts as not settled.
     */
    private fun <T> settled(live: LiveData<Resource<T>?>): Resource<T> {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            live.value?.takeIf { it.status != Status.LOADING }?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("no result")
    }

    @Test
    fun signedUpUserReplacesTheGuestSession() {
        backend.answer("POST", "/api/v1/auth/otp/verify", 200,
            """{"data":{"user":{"id":9,"type":1,"name":"Asha","exists":1,"signedUp":1},"token":"student-token","refreshToken":"r1"}}""")

        val result = settled(viewModel.verifyUser("9876543210", "4321", 0, 55L, 1, false) { null })

        assertEquals(Status.SUCCESS, result.status)
        assertEquals("student-token", (result.data as LoginState.AccessTokenState).accessToken)
        // Destructuring needs at least two requests and fixes their order: verify first, logout
        // second.
        val (verify, logout) = backend.requests()
        assertTrue(verify.body().contains("\"otp\":\"4321\"") && verify.body().contains("\"mobile\":\"9876543210\""))
        // Verification still goes out under the guest token, before any new token is stored.
        assertEquals("guest-token", verify.header("Authorization"))
        assertEquals("/api/v1/auth/logout", logout.path())
        // The guest session is ended with its own token, not the new student token.
        assertEquals("guest-token", logout.header("Authorization"))
        val dataManager = app.preferenceStore
        assertEquals(9, dataManager.userId)
        // The reply's user type 1 is stored as the student user type.
        assertEquals(AppConstants.UserType.STUDENT.value, dataManager.userType)
        assertEquals(AppConstants.LoginMode.MODE_LOGGED_IN.type, dataManager.loginMode)
        assertEquals("r1", dataManager.refreshToken)
    }

    @Test
    fun unknownUserGoesToRegistrationAfterASilentGuestLogout() {
        backend.answer("POST", "/api/v1/auth/otp/verify", 404, """{"message":"User not found"}""")

        val result = settled(viewModel.verifyUser("a@b.co", "4321", 1, 55L, 1, false) { null })

        // A failed verify is reported both as an ExceptionError and as registration data in the
        // same resource.
        assertTrue(result.error is ExceptionError)
        val registration = (result.data as LoginState.RegistrationState).registrationData
        assertEquals("a@b.co", registration.enteredMobileNumberOrEmail)
        // The registration is marked as started by a guest.
        assertEquals(AppConstants.YesNo.YES.value, registration.isStartedByGuest)
        // The guest logout still follows a failed verify, in that order.
        assertEquals(listOf("/api/v1/auth/otp/verify", "/api/v1/auth/logout"), backend.requests().map { it.path() })
        // With no user created, the login mode ends as logged out.
        assertEquals(AppConstants.LoginMode.MODE_LOGGED_OUT.type, app.preferenceStore.loginMode)
    }
}
