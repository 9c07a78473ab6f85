package co.valmera.app.ui.common.splash

// The splash screen's view model: the session (logged in, role), org settings for a logged-out
// start, and for a logged-in one the user's details, the home tabs and the sync of local data.

import android.content.Context
import android.telephony.TelephonyManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.data.model.tabs.BottomTabsResponse
import co.valmera.app.data.model.utm.UtmModel
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import com.google.gson.Gson
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.AppConstants
import java.security.MessageDigest
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject

class SplashViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val base: BaseViewModel
) : ViewModel(base) {

    private val disposables = CompositeDisposable()
    private val orgSettingsLiveData = MutableLiveData<Resource<OrgSettingsResponse.OrgSettings>>()
    private val bottomTabsLiveData = MutableLiveData<Resource<BottomTabsResponse>>()

    fun getDataManager(): DataManager = dataManager

    fun getOrgSettingsLiveData(): LiveData<Resource<OrgSettingsResponse.OrgSettings>> = orgSettingsLiveData

    fun getBottomTabsLiveData(): LiveData<Resource<BottomTabsResponse>> = bottomTabsLiveData

    fun isUserLoggedIn(): Boolean =
        dataManager.getLoginMode() == AppConstants.LoginMode.MODE_LOGGED_IN.type && dataManager.isSessionValid()

    fun isStudent(): Boolean = base.isStudent()

    fun isParent(): Boolean = base.isParent()

    /** The signed-in user as the referrer event names it (id and type). */
    fun getCurrentUser(): UserBaseModel = base.buildUserModel() ?: UserBaseModel()

    /** Offline downloads are offered when the org keeps downloaded content watchable offline. */
    fun isOfflineDownloadEnabled(): Boolean =
        (base.getOrganizationDetails()?.offlineCheckMaxHours ?: -1) > 0

    /** Runs the screen's start requests; a failure to start one is kept from stopping the others. */
    fun runTask(task: () -> Unit) {
        try {
            task()
        } catch (e: Exception) {
            utils.ErrorLogger.logException(e)
        }
    }

    /** The org's settings for this device; kept in DataManager before they are published. */
    fun fetchOrgSettings(context: Context, orgId: Int, orgCode: String) {
        orgSettingsLiveData.value = Resource.loading()
        disposables.add(
            dataManager.fetchOrgSettings(getDeviceCountry(context), TimeZone.getDefault().id, orgId, orgCode)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    dataManager.setOrgSettings(it)
                    orgSettingsLiveData.value = Resource.success(it.data)
                }, {
                    orgSettingsLiveData.value = Resource.error(Error(it.message, it))
                })
        )
    }

    /** The signed-in user's details, kept for the screens that show them. */
    fun fetchUserDetails() {
        disposables.add(
            dataManager.fetchUserDetails(dataManager.getOrgId())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ answer ->
                    UserLoginDetails.parseUserDetailsV2(answer)?.user?.let { user ->
                        dataManager.setUserDetails(user.name, user.mobile, user.email)
                    }
                }, { utils.ErrorLogger.logException(it) })
        )
    }

    /** The home tabs the server gives the user; kept, then published for the screen to go home. */
    fun fetchBottomTabs() {
        bottomTabsLiveData.value = Resource.loading()
        disposables.add(
            dataManager.fetchBottomTabs(dataManager.getOrgId())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    dataManager.setBottomTabsJson(Gson().toJson(it))
                    bottomTabsLiveData.value = Resource.success(it)
                }, {
                    bottomTabsLiveData.value = Resource.error(Error(it.message, it))
                })
        )
    }

    /** Sends the data a student kept while offline. */
    fun syncData() {
        disposables.add(
            dataManager.syncData()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({}, { utils.ErrorLogger.logException(it) })
        )
    }

    fun saveUtmDetails(utmModel: UtmModel, referrerUrl: String) {
        dataManager.saveUtmDetails(Gson().toJson(utmModel), referrerUrl)
    }

    /** The certificate's digest in upper-case hex, as the expected hashes are written. */
    fun getSignatureHash(certificate: ByteArray, algorithm: String): String =
        MessageDigest.getInstance(algorithm).digest(certificate).joinToString("") { "%02X".format(it) }

    /** The country of the SIM or network, else of the device's locale (ISO code, upper case). */
    fun getDeviceCountry(context: Context): String {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val country = telephony?.simCountryIso?.takeIf { it.isNotEmpty() }
            ?: telephony?.networkCountryIso?.takeIf { it.isNotEmpty() }
            ?: Locale.getDefault().country
        return country.uppercase(Locale.ROOT)
    }

    fun isAppVersionChanged(versionName: String): Boolean = dataManager.getSavedAppVersion() != versionName

    fun saveAppVersion(versionName: String) = dataManager.saveAppVersion(versionName)

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
