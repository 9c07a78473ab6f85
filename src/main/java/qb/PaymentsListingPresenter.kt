/*
 * Loads a student's fee instalments for the payments list and sends fee reminders through
 * DataManager. Each call runs on the io scheduler and answers the view on the ui one.
 * fetchInstalments records the category it asked for, so getCategoryId returns the last one
 * requested, or -1 before any call. Every answer first checks that the view is still attached,
 * since a reply can arrive after the screen has gone.
 */
package qb

import co.valmera.app.R
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import permissions.AppPermission
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * Presenter of PaymentsListingActivity: a student's due, upcoming and paid instalments (the signed-in
 * student's, or a student's a tutor looks at), reminders, and paying with EzCredit.
 */
class PaymentsListingPresenter<V : PaymentsListingView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    /**
     * -1 stands for every category, the same sentinel that fetchInstalments and sendReminder take.
     */
    private var categoryId = -1

    fun getCategoryId() = categoryId

    /** A tutor looks at a student's fees (record payments, reminders); students and parents pay. */
    fun isTutorView() = isTutor()

    /**
     * A negative tax rate reads as none: -0.5 gives 0f, while 18 stays 18.
     */
    fun getDefaultTaxValue(): Float = getTaxRate().coerceAtLeast(0f)

    fun getPermissionsFor(permission: String): Array<AppPermission> = permissionEnums2(permission)

    /** userId and categoryId of -1 are left out: the signed-in user's own instalments, of every category. */
    fun fetchInstalments(userId: Int, categoryId: Int) {
        // Set before the request, so it holds even if the call fails.
        this.categoryId = categoryId
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.fetchFeeInstalments(dataManager.getOrgId(),
            if (userId == -1) null else userId, if (categoryId == -1) null else categoryId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                val data = it.data?.responseData
                // A reply without responseData is shown as the empty state, not as an empty list.
                if (data == null) mvpView.onNoData() else mvpView.onInstalmentsLoaded(data)
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onNoData()
                // Any error shows the empty state; only a RetrofitException also goes to
                // handleApiError, and other throwables are dropped silently.
                if (it is RetrofitException) handleApiError(it, null, "API_FEE_INSTALMENTS")
            }))
    }

    fun sendReminder(userFeeId: Int, instalmentId: Int, categoryId: Int) {
        val body = JsonObject()
        body.addProperty("userFeeId", userFeeId)
        body.addProperty("instalmentId", instalmentId)
        // Same sentinel as fetchInstalments: with -1 the body carries only userFeeId and
        // instalmentId.
        if (categoryId != -1) body.addProperty("categoryId", categoryId)
        // No loading indicator is shown here; the only feedback is the reminder_sent message, and
        // there is none on a non-Retrofit error.
        getCompositeDisposable().add(dataManager.sendFeeReminder(dataManager.getOrgId(), body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (isViewAttached()) mvpView.showMessage(R.string.reminder_sent)
            }, {
                if (isViewAttached() && it is RetrofitException) handleApiError(it, null, "API_FEE_REMINDER")
            }))
    }

    fun payWithEzCred(instalmentId: Int) = createEzCreditLead(instalmentId)
}
