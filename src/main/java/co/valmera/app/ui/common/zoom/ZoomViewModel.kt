/*
 * Posts a Zoom link to the server and reports the result through two LiveData: the response on
 * success and a message on failure. The factory passes in the disposables container. Clearing it
 * in onCleared therefore also clears anything else added to that same container.
 */
package co.valmera.app.ui.common.zoom

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.model.zoom.ZoomLinkResponse
import co.valmera.app.data.network.retrofit.RetrofitException
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider

/** View model of ZoomWebViewActivity: saves the tutor's Zoom meeting link. */
class ZoomViewModel(
    private val dataManager: DataManager,
    private val disposables: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    val zoomLinkResponse = MutableLiveData<ZoomLinkResponse>()
    val errorMessage = MutableLiveData<String>()

    fun saveZoomLink(link: String) {
        val body = JsonObject().apply { addProperty("zoomLink", link) }
        disposables.add(dataManager.saveZoomLink(body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ zoomLinkResponse.value = it }, {
                // The message is picked in order: a non-empty errorMessage from a
                // RetrofitException, then the throwable's own message, then an empty string. For
                // example, an IOException with no message yields an empty string.
                errorMessage.value = (it as? RetrofitException)?.errorMessage?.takeIf { m -> m.isNotEmpty() } ?: it.message ?: ""
            }))
    }

    override fun onCleared() {
        // clear cancels requests still running but leaves the shared container usable.
        disposables.clear()
    }
}

/** Builds ZoomViewModel with the screen's injected DataManager, disposables and schedulers. */
class ZoomViewModelFactory(
    private val dataManager: DataManager,
    private val disposables: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider
) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked: whatever class is asked for, a ZoomViewModel is returned.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ZoomViewModel(dataManager, disposables, schedulerProvider) as T
}
