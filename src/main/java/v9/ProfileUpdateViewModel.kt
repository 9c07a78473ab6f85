/*
 * Sends and checks profile OTPs and fetches bank-change terms through the DataManager. Each call
 * runs on the io scheduler and delivers on the ui one. Results reach the sheets as Resource values
 * in two LiveData streams, and failures are wrapped in an ApiError around
 * createRetrofitException's result. A verified OTP may bring new tokens and a new e-mail, which
 * are stored before success is posted. Every subscription is held in one CompositeDisposable.
 */
package v9

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.editProfile.TermsAndConditionResponseModel
import co.valmera.app.data.model.editProfile.VerifyOtpEmailResponseModel
import co.valmera.app.ui.base.Resource
import com.google.gson.JsonObject
import common.ApiError
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.createRetrofitException
import javax.inject.Inject

/**
 * The OTP and terms sheets of a profile change: sends the OTP to an e-mail address or mobile,
 * checks it (an e-mail change answers the new session, kept here), and fetches the terms of a bank change.
 */
class ProfileUpdateViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val verification = MutableLiveData<Resource<VerifyOtpEmailResponseModel>>()
    private val terms = MutableLiveData<Resource<TermsAndConditionResponseModel>>()

    val otpVerification: LiveData<Resource<VerifyOtpEmailResponseModel>> get() = verification

    val bankTerms: LiveData<Resource<TermsAndConditionResponseModel>> get() = terms

    /**
     * The body names the update type and one target: the e-mail when it is given, else the mobile.
     */
    private fun target(email: String?, mobile: String?, updateType: String) = JsonObject().apply {
        addProperty("updateType", updateType)
        if (email != null) addProperty("email", email) else addProperty("mobile", mobile)
    }

    /**
     * Success posts nothing. Only a failure reaches otpVerification, where the OTP sheet shows it
     * as a toast.
     */
    fun sendOtp(email: String?, mobile: String?, updateType: String) {
        disposables.add(dataManager.sendProfileOtp(target(email, mobile, updateType))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({}, { verification.value = Resource.error(ApiError(createRetrofitException(it, null))) }))
    }

    fun verifyOtp(otp: String, email: String?, mobile: String?, updateType: String, bankDetails: Map<String, String>?) {
        val body = target(email, mobile, updateType).apply {
            addProperty("otp", otp)
            // Each bankDetails entry becomes a string property of a nested bankDetails object
            // placed beside otp.
            if (bankDetails != null) add("bankDetails", JsonObject().apply { bankDetails.forEach { (k, v) -> addProperty(k, v) } })
        }
        // Observers see loading before the answer; the OTP sheet takes no action on it.
        verification.value = Resource.loading()
        disposables.add(dataManager.verifyProfileOtp(body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                it.data?.let { data ->
                    data.token?.let { token -> dataManager.setAccessToken(token) }
                    data.refreshToken?.let { token -> dataManager.setRefreshToken(token) }
                    // Only the e-mail changes; name and mobile are written back as they are
                    // stored.
                    data.user?.email?.let { newEmail -> dataManager.setUserDetails(dataManager.getUserName(), dataManager.getMobile(), newEmail) }
                }
                verification.value = Resource.success(it)
            }, { verification.value = Resource.error(ApiError(createRetrofitException(it, null))) }))
    }

    fun fetchBankTerms() {
        disposables.add(dataManager.getBankUpdateTerms()
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ terms.value = Resource.success(it) },
                { terms.value = Resource.error(ApiError(createRetrofitException(it, null))) }))
    }

    /**
     * Disposing the pending calls means no answer is delivered after the view model is gone.
     */
    override fun onCleared() {
        disposables.clear()
    }
}
