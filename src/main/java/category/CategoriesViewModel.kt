/*
 * Keeps two LiveData streams of Resource, one for fetching the categories and one for saving the
 * chosen ones. Each request first posts loading and then success or error on the ui scheduler. Any
 * error is wrapped into an ApiError through createRetrofitException, here without a Retrofit
 * instance. Pending requests are disposed when the view model is cleared.
 */
package category

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.chatV2.Category
import co.valmera.app.data.model.chatV2.CategoryPostResponseModel
import co.valmera.app.data.model.chatV2.CategoryResponseModel
import co.valmera.app.ui.base.Resource
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import common.ApiError
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.createRetrofitException
import javax.inject.Inject

/** View model of the student's category sheet (CategoriesBottomSheet): the categories, then saving the picked ones. */
class CategoriesViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()
    /**
     * The mutable holders stay private, and callers observe them only through the read-only
     * properties below.
     */
    private val categoriesData = MutableLiveData<Resource<CategoryResponseModel>>()
    private val savedData = MutableLiveData<Resource<CategoryPostResponseModel>>()

    val categories: LiveData<Resource<CategoryResponseModel>> get() = categoriesData
    val saved: LiveData<Resource<CategoryPostResponseModel>> get() = savedData

    fun fetchCategories() {
        categoriesData.value = Resource.loading()
        // The org id comes from DataManager, and the second argument is passed as null.
        disposables.add(dataManager.getChatCategories(dataManager.getOrgId(), null)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ categoriesData.value = Resource.success(it) },
                { categoriesData.value = Resource.error(ApiError(createRetrofitException(it, null))) }))
    }

    fun saveCategories(selected: Collection<Category>) {
        val ids = JsonArray()
        // One id is added per element, in the collection's iteration order.
        selected.forEach { ids.add(it.id) }
        savedData.value = Resource.loading()
        // The body has the form {"categoryIds": [id, ...]}.
        disposables.add(dataManager.saveChatCategories(dataManager.getOrgId(), JsonObject().apply { add("categoryIds", ids) })
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ savedData.value = Resource.success(it) },
                { savedData.value = Resource.error(ApiError(createRetrofitException(it, null))) }))
    }

    override fun onCleared() {
        // Clearing disposes requests still in flight, so no LiveData is set after the view model
        // is gone.
        disposables.clear()
    }
}
