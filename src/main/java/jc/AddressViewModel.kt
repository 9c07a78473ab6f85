/*
 * Runs three independent requests: listing the addresses, deleting one and updating one. Each has
 * its own private MutableLiveData that is exposed read-only through a getter and goes from loading
 * to success or error on the ui scheduler. Every subscription is kept in disposables and disposed
 * in onCleared.
 */
package jc

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.common.videostore.batchdetail.overview.AddShipmentAddressModel
import co.valmera.app.ui.common.videostore.batchdetail.overview.ShipmentAddressModel
import common.ApiError
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.createRetrofitException
import javax.inject.Inject

/** View model of EditDeleteAddressActivity: the user's delivery addresses, deleting one, saving the default. */
class AddressViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()
    /**
     * Private so that only this view model posts states, while observers get the LiveData view
     * from the getters.
     */
    private val addresses = MutableLiveData<Resource<ArrayList<ShipmentAddressModel>>>()
    private val deleted = MutableLiveData<Resource<String>>()
    private val updated = MutableLiveData<Resource<AddShipmentResponse>>()

    fun getShipmentAddressesLiveData(): LiveData<Resource<ArrayList<ShipmentAddressModel>>> = addresses

    fun getDeleteAddressLiveData(): LiveData<Resource<String>> = deleted

    fun getUpdateAddressLiveData(): LiveData<Resource<AddShipmentResponse>> = updated

    /**
     * A success with no data becomes an empty list, so observers never get a null list on success.
     */
    fun fetchShipmentAddresses() {
        addresses.value = Resource.loading()
        disposables.add(dataManager.getShipmentAddresses()
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ addresses.value = Resource.success(it.data ?: ArrayList()) },
                { addresses.value = Resource.error(ApiError(createRetrofitException(it, null))) }))
    }

    /**
     * Success carries the server's message, not the deleted id, and this call does not refresh
     * addresses.
     */
    fun deleteShipmentAddress(addressId: Int) {
        deleted.value = Resource.loading()
        disposables.add(dataManager.deleteShipmentAddress(addressId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ deleted.value = Resource.success(it.message) },
                { deleted.value = Resource.error(ApiError(createRetrofitException(it, null))) }))
    }

    /**
     * Hits the same endpoint as AddAddressViewModel.updateAddress but reports on this class's own
     * updated LiveData.
     */
    fun updateShipmentAddress(address: AddShipmentAddressModel, addressId: Int) {
        updated.value = Resource.loading()
        disposables.add(dataManager.updateShipmentAddress(addressId, address)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ updated.value = Resource.success(it) },
                { updated.value = Resource.error(ApiError(createRetrofitException(it, null))) }))
    }

    /**
     * Disposing also cancels any request still in flight.
     */
    override fun onCleared() {
        disposables.dispose()
    }
}
