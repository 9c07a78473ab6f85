/*
 * Hands ViewModelProvider an EzCredit schemes view model built from the three dependencies this
 * factory was given.
 */
package ezcredit

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider

/** Builds EzCreditSchemesViewModel with the screen's DataManager, disposables and schedulers. */
class EzCreditSchemesViewModelFactory(
    private val dataManager: DataManager,
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider
) : ViewModelProvider.Factory {

    /**
     * modelClass is never read, so any class asked for gets an EzCreditSchemesViewModel. Each such
     * model shares this factory's one CompositeDisposable.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        EzCreditSchemesViewModel(dataManager, compositeDisposable, schedulerProvider) as T
}
