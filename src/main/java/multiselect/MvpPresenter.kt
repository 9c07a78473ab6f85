/*
 * Runs two store calls through DataManager for the current org: listing the sub-categories under a
 * category, and creating one. Each call is subscribed on the io scheduler, delivered on the ui
 * scheduler and added to the base class's CompositeDisposable. Each callback first checks that a
 * view is still attached.
 */
package multiselect

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * The sub-category picker of a course: loads the sub-categories of a store category and makes a
 * new one under it. A failure reaches the screen as onError2 with the server's message.
 */
class MvpPresenter<V : MultiItemSelectView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    fun fetchSubCategories(categoryId: Int) {
        if (isViewAttached()) mvpView.showLoading()
        getCompositeDisposable().add(dataManager.getStoreSubCategories(dataManager.getOrgId(), categoryId.toString())
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // The answer can arrive after the screen has detached, so returning here skips
                // hideLoading and the callback on a view that is gone.
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onCategoriesLoaded(it.categories)
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                // The message is chosen in this order: the RetrofitException's errorMessage, else
                // the throwable's message, else an empty string. onError2 therefore never gets
                // null.
                mvpView.onError2((it as? RetrofitException)?.errorMessage ?: it.message ?: "")
            }))
    }

    fun createSubCategory(categoryId: Int, name: String) {
        if (isViewAttached()) mvpView.showLoading()
        val body = JsonObject().apply { addProperty("name", name) }
        getCompositeDisposable().add(dataManager.createStoreSubCategory(dataManager.getOrgId(), categoryId, body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                // A response without data reaches the view as an empty list rather than null.
                mvpView.onSubCategoryCreated(it.data ?: ArrayList())
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onError2((it as? RetrofitException)?.errorMessage ?: it.message ?: "")
            }))
    }
}
