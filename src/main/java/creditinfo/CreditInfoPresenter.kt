/*
 * Loads the credit info for the stored org id on the io scheduler and hands it to the view on the
 * ui scheduler.
 */
package creditinfo

import co.valmera.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/** Fetches the org's coin-earning list and terms through DataManager. */
class CreditInfoPresenter<V : CreditInfoView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()), MvpPresenter<V> {

    override fun getCreditInfo() {
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.getCreditInfo(dataManager.getOrgId())
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // The view may have detached while the request ran. Both callbacks return early
                // then, so no view method is called on a closed screen.
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.showCreditInfo(it.creditInfo)
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.showError()
            }))
    }
}
