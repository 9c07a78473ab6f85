package coupon

import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import com.google.gson.JsonArray
import data.DataManager
import genericfilter.GenericFiltersResponse
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import mvp.BaseView
import scheduler.SchedulerProvider

/**
 * What the coupon screens' presenters share, through DataManager: a coupon's items page by page (a
 * page shorter than CouponQueries.PAGE_SIZE is the last), the filters of a step, saving a coupon and
 * sending the changes of an existing coupon's items. An answer with errors reaches the view as null.
 */
abstract class CouponPagesPresenter<V : BaseView>(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    private var page = 1
    private var loading = false
    protected var more = true

    fun isLoading() = loading

    /** [isRefresh] starts again from page 1; [call] asks for the given page; [count] is how many items it brought. */
    protected fun <T : Any> fetchPage(isRefresh: Boolean, apiTag: String, call: (Int) -> Observable<T>, count: (T) -> Int,
                                      deliver: (T) -> Unit) {
        if (isRefresh) {
            page = 1
            more = true
        }
        loading = true
        getCompositeDisposable().add(call(page)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                loading = false
                more = count(it) >= CouponQueries.PAGE_SIZE
                page++
                if (isViewAttached()) deliver(it)
            }, {
                loading = false
                if (it !is RetrofitException) it.printStackTrace()
                if (isViewAttached() && it is RetrofitException) handleApiError(it, null, apiTag)
            }))
    }

    protected fun fetchCouponFilters(type: Int, deliver: (GenericFiltersResponse) -> Unit) {
        getCompositeDisposable().add(dataManager.getCouponFilters(type)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ if (isViewAttached()) deliver(it) }, { it.printStackTrace() }))
    }

    protected fun save(model: CouponCreateModel?, isEdit: Boolean, deliver: (CouponBaseModel?) -> Unit) {
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.saveCoupon(CouponQueries.saveBody(model, isEdit))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                deliver(if (it.errors.isNullOrEmpty()) it else null)
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                deliver(null)
            }))
    }

    /** The changes ([events]) of coupon [code]'s items, under the filter key [key]. */
    protected fun sendEvents(key: String, events: JsonArray, code: String, deliver: (CouponBaseModel?) -> Unit) {
        getCompositeDisposable().add(dataManager.saveCoupon(CouponQueries.eventsBody(key, events, code))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ if (isViewAttached()) deliver(if (it.errors.isNullOrEmpty()) it else null) },
                { if (isViewAttached()) deliver(null) }))
    }
}
