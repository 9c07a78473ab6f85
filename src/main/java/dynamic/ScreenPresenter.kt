package dynamic

import data.DataManager
import utils.AppConstants
import javax.inject.Inject

/** Presenter of DynamicScreenActivity (one home tab as its own screen): who is signed in decides the page. */
class ScreenPresenter<V> @Inject constructor(private val dataManager: DataManager) {

    private var view: V? = null

    fun attachView(view: V) {
        this.view = view
    }

    /** A tutor sees the tutor's pages (batches with attendance, the tutor's reports). */
    fun isTutorMode(): Boolean = dataManager.getUserType() == AppConstants.UserType.TUTOR.value
}
