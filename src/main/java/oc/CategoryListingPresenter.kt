package oc

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/** Loads the sub-categories of the store category the screen was opened for, through DataManager. */
class CategoryListingPresenter<V : CategoryListingView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    /** Keeps the category and loads its list. */
    fun setCategoryId(categoryId: Int) {
        getCompositeDisposable().add(dataManager.getStoreCategories(dataManager.getOrgId(), categoryId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (isViewAttached()) mvpView.onCategoriesFetched(it.categoryList)
            }, {
                if (isViewAttached() && it is RetrofitException) handleApiError(it, null, "API_STORE_CATEGORIES")
            }))
    }
}
