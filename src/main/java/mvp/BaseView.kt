package mvp

import android.content.Context
import android.os.Bundle
import androidx.annotation.StringRes
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse
import co.valmera.app.data.model.payments.settings.FeeSettingsModel

/**
 * The screen side of the MVP chain: what a screen (BaseActivity and the screens' own view
 * interfaces) offers its presenter. ui.base.BasePresenter<V : BaseView> reports to it. Not to be
 * confused with co.valmera.app.ui.base.BaseView, the contract view models and presenters offer.
 */
interface BaseView {

    fun showLoading()

    fun hideLoading()

    fun showErrorMessage(@StringRes resId: Int)

    fun onError(message: String?)

    fun showMessage(@StringRes resId: Int)

    /** Offers to repeat the failed call apiName with params; errorType is an AppConstants.ErrorType value. */
    fun showRetry(params: Bundle?, apiName: String?, errorType: Int)

    fun getCurrentOrgId(): Int

    fun getContext(): Context?

    fun restartApp()

    fun onLogoutComplete()

    fun navigateToLogin()

    fun onOrgDetailsLoaded()

    fun refreshFeeViews()

    fun showFeeSettings(feeSettings: FeeSettingsModel)

    fun onFetchFailed()

    fun showLeadCreated(response: CreateLeadResponse)

    fun showCustomError(message: String?)
}
