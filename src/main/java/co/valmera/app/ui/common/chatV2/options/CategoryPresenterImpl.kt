/*
 * Loads chat categories and saves the user's picks for the current org through DataManager. Each
 * request is one RxJava call that runs on the io scheduler and answers on the ui scheduler. Each
 * call is added to the presenter's composite disposable. The view is told loading started before
 * the request goes out. Answers that arrive after the view has detached are dropped.
 */
package co.valmera.app.ui.common.chatV2.options

import category.CategoryView
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.chatV2.Category
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import java.util.HashSet
import javax.inject.Inject

/**
 * The chat category picker's presenter: the top-level categories, or the sub-categories of
 * the chosen ones, and saving the user's choice, through DataManager.
 */
class CategoryPresenterImpl<V : CategoryView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()), CategoryPresenter<V> {

    override fun fetchCategories(selectedCategories: HashSet<Category>) {
        mvpView.onLoadingStarted()
        // An empty set asks for the top-level categories (null). Otherwise the chosen ids go as
        // one comma list, e.g. ids 4 and 9 give "4,9" or "9,4", in the set's iteration order.
        val parentIds = if (selectedCategories.isEmpty()) null else selectedCategories.joinToString(",") { it.id.toString() }
        getCompositeDisposable().add(dataManager.getChatCategories(dataManager.getOrgId(), parentIds)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // The view may have detached while the request ran, so nothing touches mvpView
                // then.
                if (!isViewAttached()) return@subscribe
                mvpView.onCategoriesSaved()
                mvpView.onCategoriesFetched(it.categoryResponse)
            }, {
                if (!isViewAttached()) return@subscribe
                // A failure hands the view a null list. Only RetrofitException errors go on to
                // handleApiError.
                mvpView.onCategoriesFetched(null)
                if (it is RetrofitException) handleApiError(it, null, "API_CHAT_CATEGORIES")
            }))
    }

    override fun saveCategories(categories: HashSet<Category>) {
        mvpView.onLoadingStarted()
        // The ids go as a Gson array under categoryIds, e.g. {"categoryIds":[4,9]}. An empty set
        // sends an empty array.
        val ids = JsonArray()
        categories.forEach { ids.add(it.id) }
        getCompositeDisposable().add(dataManager.saveChatCategories(dataManager.getOrgId(), JsonObject().apply { add("categoryIds", ids) })
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.onCategoriesSaved()
                // The response's categoryResponse may be null, and then the dialog gets a null
                // deeplink.
                mvpView.showSuccessDialog(it.message, it.categoryResponse?.deeplink)
            }, {
                if (!isViewAttached()) return@subscribe
                // onCategoriesSaved runs on failure as well, so the view hears the save ended
                // either way.
                mvpView.onCategoriesSaved()
                if (it is RetrofitException) handleApiError(it, null, "API_SAVE_CHAT_CATEGORIES")
            }))
    }

    override fun getUser(): UserBaseModel = buildUserModel()
}
