/*
 * Fetches a JW signature for an asset and content pair through RxJava, subscribing on io and
 * observing on ui. When the signature has both a license URL and a manifest URL, it downloads an
 * offline license on an IO coroutine. It then switches to Main, copies
 * OfflineDrmHelper.currentAssetId into the signature and publishes success through
 * signatureLiveData. Other outcomes publish an exception resource. Error handling and retries are
 * delegated to the injected BaseViewModel.
 */
package co.valmera.app.ui.common.offline.player

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.jwplayer.JWSignatureData
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import scheduler.SchedulerProvider
import javax.inject.Inject

class OfflineExoPlayerViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider,
    private val base: BaseViewModel,
    private val application: Application,

    ) : ViewModel(base), BaseView by base {
    /**
     * Starts at 1 and rises by one after each published success.
     */
    var fetchCount = 1;
    private val _signatureLiveData = MutableLiveData<Resource<JWSignatureData>>()
    val signatureLiveData: LiveData<Resource<JWSignatureData>> get() = _signatureLiveData

    /**
     * Registers this instance with the shared base before any call delegates to it.
     */
    init {
        base.setView(this)
    }

    fun fetchDRMLicenseURL(
        assetId: String?, contentId: String?
    ) {
        // If either id is null or empty, nothing is posted, not even a loading state.
        if (!contentId.isNullOrEmpty() && !assetId.isNullOrEmpty()) {
            _signatureLiveData.value = Resource.loading()
            dataManager.getJwSignature(
                dataManager.getAccessToken(),
                assetId,
                contentId,
                true
            ).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).let {
                    compositeDisposable.add(
                        it.subscribe({ signature ->
                            if(signature.drmUrls?.licenseUrl!=null && signature.drmUrls?.manifestUrl!=null) {
                                // Fetch the offline license off the main thread, then publish the signature on it
                                CoroutineScope(Dispatchers.IO).launch {
                                    // The empty key id makes the helper download a fresh license
                                    // rather than reuse a stored one.
                                    OfflineDrmHelper.prepareDrmSessionManager(
                                        contentId,
                                        signature.drmUrls?.manifestUrl,
                                        signature.drmUrls?.licenseUrl,
                                        ""
                                    )
                                    // LiveData.value must be set on the main thread.
                                    // currentAssetId is read only after the prepare call above has
                                    // finished in this coroutine, so it holds this download's id,
                                    // or an empty value.
                                    withContext(Dispatchers.Main) {
                                        signature.drmUrls?.assetId =
                                            OfflineDrmHelper.currentAssetId
                                        _signatureLiveData.value = Resource.success(signature)
                                        ++fetchCount
                                    }
                                }
                            } else {
                                _signatureLiveData.value = Resource.exception(null)
                            }
                        }, { e ->
                            _signatureLiveData.value = Resource.exception(null)
                            // The exception state is posted first, so observers leave loading
                            // before the base handles the error.
                            handleError(e as RetrofitException, null, "DRM_LICENSE_TOKEN_API")
                        })
                    )
                }
        }
    }


    companion object {
        const val MAX_ATTEMPTS = 8
    }

    override fun handleError(e: RetrofitException?, bundle: Bundle?, tag: String?) {
        base.handleError(e, bundle, tag)
    }

    fun handleMessage(bundle: Bundle?, tag: String?) {
        // A null bundle is replaced with an empty one, so the base retry always gets a non-null
        // Bundle.
        base.onApiRetry(bundle ?: Bundle(), tag)
    }

    override fun getOrgDetails(forceRefresh: Boolean) {
        base.getOrgDetails(forceRefresh)
    }
}
