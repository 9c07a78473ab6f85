/*
 * Gets the LiveSessionViewModel through a ViewModelProvider with an inline factory, so the view
 * model can receive a repository and schedulers as constructor arguments. create() takes the
 * schedulers from the app component.
 */
package e8

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.antmedia.ui.session.viewmodels.LiveSessionViewModel
import scheduler.SchedulerProvider

/** Gives a live session screen its view model, working on [repository]'s calls with the app's schedulers. */
class LiveSessionUseCase(private val schedulerProvider: SchedulerProvider) {

    /**
     * The provider returns the owner's stored instance if there is one, so [repository] matters
     * only on the first creation for that owner.
     */
    fun viewModel(owner: ViewModelStoreOwner, repository: LiveSessionRepository): LiveSessionViewModel =
        ViewModelProvider(owner, object : ViewModelProvider.Factory {
            // The factory always builds LiveSessionViewModel, which is the class requested below.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = LiveSessionViewModel(repository, schedulerProvider) as T
        })[LiveSessionViewModel::class.java]

    companion object {
        fun create() = LiveSessionUseCase(ValmeraApplication.getInstance().appComponent.schedulerProvider())
    }
}
