/*
 * Fetches one store course for the detail screen and records its purchase through DataManager,
 * each call subscribed on io and answered on ui. Both calls stop before any request if no view is
 * attached, then show loading. On failure they hand the view a message built by errorOf. A
 * recorded purchase makes the view restart instead of refreshing its fields. The injected
 * CompositeDisposable is the same one passed to BasePresenter and holds every subscription made
 * here.
 */
package qc

import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import permissions.AppPermission
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * A course of the store through DataManager: its details, and recording a purchase paid at the
 * course's own price (the payment screen's answer) before the screen opens again, bought.
 */
class CourseDetailPresenter<V : CourseDetailView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), Presenter<V> {

    override fun getCourseDetails(courseId: Int) {
        if (!isViewAttached()) return
        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.getCourseDetails(courseId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    // courseData or its model may be null; the view then receives null rather than
                    // an error.
                    mvpView.showCourseDetails(it.courseData?.courseDetailModel)
                }, {
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    mvpView.showError(errorOf(it))
                })
        )
    }

    override fun onPaymentSuccess(courseId: Int, paymentId: String, amount: Long) {
        if (!isViewAttached()) return
        mvpView.showLoading()
        // The amount is sent unchanged, alongside the gateway's payment id.
        val body = JsonObject().apply {
            addProperty("paymentTransactionId", paymentId)
            addProperty("totalAmount", amount)
        }
        compositeDisposable.add(
            dataManager.subscribeCourse(courseId, body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    // The reply's content is ignored; only the restart follows.
                    mvpView.restartAfterPurchase()
                }, {
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    mvpView.showError(errorOf(it))
                })
        )
    }

    /**
     * A RetrofitException with a non-blank errorMessage gives that text; a blank message or any
     * other throwable gives the generic some_error string.
     */
    private fun errorOf(error: Throwable): String =
        (error as? RetrofitException)?.errorMessage?.takeIf { it.isNotBlank() } ?: ValmeraApplication.appContext.getString(R.string.some_error)

    override fun getUserType(): Int = dataManager.getUserType()

    /**
     * The spread forwards each string to permissionEnums2 as its own vararg element.
     */
    override fun getPermissions(vararg permissions: String): Array<AppPermission> = permissionEnums2(*permissions)

    /** Only a signed-in user shares a course's link. */
    override fun canShare(): Boolean = isLoggedIn()
}
