/*
 * Loads the org's EzCredit EMI schemes through DataManager on the io scheduler and hands them on
 * the ui scheduler to a LiveData that the screen observes. fetchEzCreditSchemes is the only
 * writer, and onCleared disposes the subscriptions.
 */
package ezcredit

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.payments.ezcredit.EzCreditScheme
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider

/** The EzCredit EMI schemes screen's state: the org's schemes as the server lists them. */
class EzCreditSchemesViewModel(
    private val dataManager: DataManager,
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    /**
     * This has no value until the first fetch ends. After that it holds a list, and an empty list
     * stands both for no schemes and for a failed call.
     */
    private val schemes = MutableLiveData<ArrayList<EzCreditScheme>>()

    fun getSchemesLiveData(): LiveData<ArrayList<EzCreditScheme>> = schemes

    fun fetchEzCreditSchemes() {
        compositeDisposable.add(dataManager.fetchEzCreditSchemes(dataManager.getOrgId())
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // A response with no emiSchemes, or with no schemes list, gives an empty list,
                // just as an error does.
                schemes.value = it.emiSchemes?.schemes ?: ArrayList()
            }, {
                schemes.value = ArrayList()
            }))
    }

    override fun onCleared() {
        // After dispose(), any later add() on this CompositeDisposable disposes its subscription
        // at once, so fetches started after clearing never deliver.
        compositeDisposable.dispose()
        super.onCleared()
    }
}
