/*
 * Adding and updating share one path. save posts loading to addressLiveData, runs the call on io,
 * then replaces the loading state on ui with success holding the response, or with an error
 * wrapping the Retrofit exception built from the throwable. Observers see loading and then one
 * result per call.
 */
package jc

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.common.videostore.batchdetail.overview.AddShipmentAddressModel
import common.ApiError
import data.DataManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.createRetrofitException
import javax.inject.Inject

/** View model of AddAddressActivity: saves a new delivery address or the edits of one. */
class AddAddressViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()
    /**
     * Both add and update report here, so an observer cannot tell which call a result came from.
     */
    val addressLiveData = MutableLiveData<Resource<AddShipmentResponse>>()

    fun addAddress(address: AddShipmentAddressModel) = save(dataManager.addShipmentAddress(address))

    fun updateAddress(address: AddShipmentAddressModel, addressId: Int) =
        save(dataManager.updateShipmentAddress(addressId, address))

    private fun save(call: Observable<AddShipmentResponse>) {
        addressLiveData.value = Resource.loading()
        disposables.add(call.subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ addressLiveData.value = Resource.success(it) },
                { addressLiveData.value = Resource.error(ApiError(createRetrofitException(it, null))) }))
    }

    /**
     * dispose rather than clear: the view model is finished, and any later add to a disposed
     * CompositeDisposable is disposed at once.
     */
    override fun onCleared() {
        disposables.dispose()
    }
}
