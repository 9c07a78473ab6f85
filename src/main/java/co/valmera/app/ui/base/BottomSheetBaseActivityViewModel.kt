/*
 * Runs the OTP verification step of a login flow and reports its outcome through one LiveData of
 * Resource<LoginState?>. verifyUser posts a loading state, sends the verify request on the IO
 * dispatcher and branches on whether the returned user exists and has signed up. For a signed-up
 * user it ends the guest session, stores the session and role data, then posts an access-token
 * state; otherwise it posts registration data. Each branch that posts success first needs
 * silentLogOutGuest to return true, and failures are routed through onFailure, which maps them to
 * error resources on the main thread.
 */
package co.valmera.app.ui.base

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.login_signup_otp.AllUserData
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.common.loginV2.LoginState
import co.valmera.app.ui.common.loginV2.RegistrationData
import data.DataManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.google.gson.JsonObject
import common.ApiError
import common.ExceptionError
import common.GeneralError
import utils.ViewUtils
import utils.AppConstants
import utils.ErrorLogger
import javax.inject.Inject

/**
 * Calls to BaseView members are delegated to the injected base, which also supplies error
 * handling, token storage and role-specific login handling.
 */
class BottomSheetBaseActivityViewModel @Inject constructor(val base: BaseViewModel, private val application: Application, private val dataManager: DataManager) : ViewModel(base), BaseView by base {
    /**
     * Reported when a successful verify response carries no user object.
     */
    private val loginErrorMessage = "Error while logging in, please try again"
    private val loginErrorMessageWithDot = "Error while logging in, please try again."
    private val connectionErrorMessage = "Error connecting, please try again"
    private val generalErrorMessage = "Some error occurred, please try again"

    /**
     * The same instance is returned by every verifyUser call, so observers from an earlier call
     * also receive the results of later calls.
     */
    private val loginResult = MutableLiveData<Resource<LoginState?>?>()

    init {
        // Registers this view model as the view that base reports to.
        base.setView(this as co.valmera.app.ui.base.BaseView)
    }

    /**
     * A plain Exception, such as the locally built ones with the messages above, becomes a
     * GeneralError with null data; only a RetrofitException reaches the status-code branches.
     */
    private suspend fun onFailure(exception: Exception, registerData: RegistrationData) {
        withContext(Dispatchers.Main) {
            if (exception !is RetrofitException) {
                loginResult.value = Resource.error(GeneralError(exception), null)
                return@withContext
            }
            when (exception.errorCode) {
                // For 404 the guest session is ended first; if that works, the error carries
                // RegistrationState so the caller can move on to registration with the entered
                // details.
                404 -> {
                    val result = withContext(Dispatchers.IO) {
                        silentLogOutGuest()
                    }
                    if (result) {
                        loginResult.value = Resource.error(ExceptionError(exception), LoginState.RegistrationState(registerData))
                    } else {
                        base.handleError(exception)
                        loginResult.value = Resource.error(ApiError(exception), null)
                    }
                }
                // For 409 the server's error message is passed on as a MessageState, and
                // base.handleError is not called.
                409 -> {
                    val state = LoginState.MessageState(message = exception.errorMessage)
                    loginResult.value = Resource.error(ExceptionError(exception), state)
                }
                else -> {
                    base.handleError(exception)
                    loginResult.value = Resource.error(ApiError(exception), null)
                }
            }
        }
    }

    /**
     * Calls the logout endpoint synchronously with the current access token and device token
     * payload. It returns false on an unsuccessful response or on any exception, which is logged
     * rather than thrown.
     */
    private suspend fun silentLogOutGuest(): Boolean = withContext(Dispatchers.IO) {
        return@withContext try {
            val acToken = dataManager.getAccessToken()
            val responseV2 = dataManager.logoutUser(acToken, base.buildDeviceTokenPayload(dataManager.getDeviceToken(), false)).execute()
            if (responseV2.isSuccessful) {
                val appContext = application
                if (appContext is ValmeraApplication) {
                    appContext.preferenceStore?.clearSessionData()
                }
                // Passing false for broadcastEvent updates the stored login state without
                // broadcasting the change.
                updateLoginState(false, false)

                dataManager.setPrimaryMobile(dataManager.getDefaultPrimaryMobile())
                dataManager.setSecondaryMobile(dataManager.getDefaultSecondaryMobile())
                // The access token read before logout is kept as the guest token once the session
                // has been cleared.
                dataManager.setGuestToken(acToken)
                true
            } else {
                false
            }
        } catch (ex: Exception) {
            ErrorLogger.log(ex)
            false
        }
    }

    /**
     * Returns loginResult at once, and the request's outcome is posted to it later. Because the
     * value is set directly, this must be called on the main thread.
     */
    fun verifyUser(enteredMobileNumberOrEmail: String, otp: String, loginId: Int, sessionId: Long, orgId: Int, viaLiveTrialLink: Boolean, dataProvider : () -> OrgSettingsResponse?): LiveData<Resource<LoginState?>?> {
        loginResult.value = Resource.loading(null)
        // Built only on first use, which happens on the IO thread, and dataProvider is called once
        // per settings field. Missing settings fall back to NO, or INVALID for saveUserInfoType
        // and isSecondaryVisible.
        val data by lazy {
            RegistrationData(
                enteredMobileNumberOrEmail = enteredMobileNumberOrEmail,
                otp = otp,
                sessionId = sessionId,
                isEmailRequired = dataProvider()?.data?.isEmailRequired ?: AppConstants.YesNo.NO.value,
                isParentLogin = dataProvider()?.data?.isParentLoginAvailable ?: AppConstants.YesNo.NO.value,
                logInType = loginId,
                isRetryViaCall = dataProvider()?.data?.isRetryViaCallEnabled
                        ?: AppConstants.YesNo.NO.value,
                isMobileVerificationRequired = dataProvider()?.data?.isMobileVerificationRequired
                        ?: AppConstants.YesNo.NO.value,
                isStartedByGuest = AppConstants.YesNo.YES.value,
                countryCode = dataProvider()?.data?.countryCode,
                saveUserInfoType = dataProvider()?.data?.saveUserInfoType ?: AppConstants.YesNo.INVALID.value,
                isSecondaryVisible = dataProvider()?.data?.isSecondaryVisible ?: AppConstants.YesNo.INVALID.value
            )
        }

        viewModelScope.launch(Dispatchers.IO) {
            try {
                // execute() blocks until the response arrives, which is why this runs on
                // Dispatchers.IO.
                val responseV2 = dataManager.verifyOtp(buildVerifyParams(enteredMobileNumberOrEmail, otp, loginId, sessionId, orgId, viaLiveTrialLink)).execute()
                val resp = responseV2.body()
                if (responseV2.isSuccessful && resp != null) {
                    val userData = resp.data?.user
                    // A missing user is reported through onFailure as a plain Exception, so the
                    // caller receives a GeneralError.
                    if (userData == null) {
                        val exception = Exception(loginErrorMessage)
                        onFailure(exception, data)
                        return@launch
                    }
                    data.user = userData
                    val countryDetails = resp.data?.countryList
                    // The country list is copied only when the response includes one.
                    countryDetails?.let {
                        data.countryResponse = it
                    }
                    // If exists is true and signedUp is true, the user is logged in. If exists is
                    // true and signedUp is false, or exists is not true, the user is sent to
                    // registration.
                    if (ViewUtils.isTrue(userData.exists)) {
                        if (ViewUtils.isTrue(userData.signedUp)) {
                            val allUserData = resp.data
                            val isSilentLogoutSuccessful = silentLogOutGuest()
                            if (isSilentLogoutSuccessful) {
                                saveUserDetails(allUserData)
                                saveUserSession(allUserData)
                                // A user type that matches none of the three roles stores no role
                                // data, but success is still posted.
                                when (allUserData.user?.type) {
                                    AppConstants.UserType2.TUTOR.value -> {
                                        saveTutorData(allUserData)
                                    }
                                    AppConstants.UserType2.STUDENT.value -> {
                                        saveStudentData(allUserData)
                                    }
                                    AppConstants.UserType2.PARENT.value -> {
                                        saveParentData(allUserData)
                                    }
                                }
                                withContext(Dispatchers.Main) {
                                    // The success data is null if no access token is stored after
                                    // saving the session.
                                    loginResult.value = Resource.success(dataManager.getAccessToken()?.let { LoginState.AccessTokenState(accessToken = it) })
                                }
                            } else {
                                val connectionException = Exception(connectionErrorMessage)
                                onFailure(connectionException, data)
                            }
                        } else if (ViewUtils.isFalse(userData.signedUp)) {
                            val isSilentLogoutSuccessful = silentLogOutGuest()
                            if (isSilentLogoutSuccessful) {
                                withContext(Dispatchers.Main) {
                                    loginResult.value = Resource.success(LoginState.RegistrationState(registrationData = data))
                                }
                            } else {
                                val connectionException = Exception(connectionErrorMessage)
                                onFailure(connectionException, data)
                            }
                        }
                    } else {
                        val isSilentLogoutSuccessful = silentLogOutGuest()
                        if (isSilentLogoutSuccessful) {
                            withContext(Dispatchers.Main) {
                                loginResult.value = Resource.success(LoginState.RegistrationState(registrationData = data))
                            }
                        } else {
                            val connectionException = Exception(connectionErrorMessage)
                            onFailure(connectionException, data)
                        }
                    }
                } else {
                    // An unsuccessful response or a null body is converted by
                    // ViewUtils.getRetrofitException, and onFailure then branches on its
                    // errorCode.
                    val errorException = ViewUtils.getRetrofitException(responseV2)
                    onFailure(errorException, data)
                }
            } catch (ex: Exception) {
                // Any exception thrown while processing, including one from the save methods, is
                // logged and reported to the caller with the generic message.
                ErrorLogger.log(ex)
                val exception = Exception(generalErrorMessage)
                onFailure(exception, data)
            }
        }
        return loginResult
    }

    /**
     * viaLiveTrialLink is sent as 1 or 0. For example, loginId 0 with "9876543210" adds countryExt
     * and mobile, while loginId 2 with an address adds only email.
     */
    private fun buildVerifyParams(enteredMobileNumberOrEmail: String, otp: String, loginId: Int, sessionId: Long, orgId: Int, viaLiveTrialLink: Boolean): JsonObject {
        val verifyParams = JsonObject()
        verifyParams.addProperty("otp", otp)
        verifyParams.addProperty("sessionId", sessionId)
        verifyParams.addProperty("orgId", orgId)
        verifyParams.addProperty("fingerprintId", ValmeraApplication.getAndroidId())
        verifyParams.addProperty("viaLiveTrialLink", if (viaLiveTrialLink) 1 else 0)
        // login type 0 verifies by mobile number, any other by email
        when (loginId) {
            0 -> {
                // The country extension is fixed and does not depend on the countryCode from the
                // org settings.
                verifyParams.addProperty("countryExt", "91")
                verifyParams.addProperty("mobile", enteredMobileNumberOrEmail)
            }
            else -> {
                verifyParams.addProperty("email", enteredMobileNumberOrEmail)
            }
        }
        return verifyParams
    }

    /**
     * This method and the save methods below pass their arguments straight to base, which does the
     * actual storage.
     */
    fun updateLoginState(isLogin: Boolean, broadcastEvent: Boolean) {
        base.logoutOrSync(isLogin, broadcastEvent)
    }

    fun saveUserDetails(userDetails: AllUserData) {
        base.storeUserDetails(userDetails)
    }

    /**
     * Stores the tokens from the login response. This runs before the role handlers, and the
     * access token posted on success is read back afterwards.
     */
    fun saveUserSession(userDetails: AllUserData) {
        base.storeTokens(userDetails)
    }

    fun saveTutorData(loginResponseData: AllUserData) {
        base.handleTutorLogin(loginResponseData)
    }

    fun saveStudentData(loginResponseData: AllUserData) {
        base.handleStudentLogin(loginResponseData)
    }

    fun saveParentData(loginResponseData: AllUserData) {
        base.handleParentLogin(loginResponseData)
    }
}
