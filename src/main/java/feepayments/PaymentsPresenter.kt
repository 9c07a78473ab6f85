/*
 * Answers the fee dashboard's questions about the user's role from DataManager, loads a
 * caretaker's tutors, and stores the chosen tutor. updateSelectedTutor stores the id, then has the
 * view rebuild its tabs and reload payments, in that order. saveSelectedTutorId only stores the
 * id. The companion's caretaker test is also used by FeeListPresenter.
 */
package feepayments

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/** The fee dashboard's presenter, through DataManager. A caretaker is a tutor on the "caretaker" plan. */
class PaymentsPresenter<V : PaymentsView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()), MvpPresenter<V> {

    /** The tab last shown. */
    var tabPosition = 0
        private set

    override fun isCaretaker(): Boolean = isCaretaker(dataManager)

    /**
     * Only an isSubAdmin value of exactly 1 counts as admin.
     */
    override fun isAdmin(): Boolean = dataManager.getUser().isSubAdmin == 1

    override fun isOwner(): Boolean = isTutor() && !isFaculty()

    override fun loadTutors() {
        mvpView.showLoading()
        // On failure, onClearData empties the screen, and RetrofitException errors also go to
        // handleApiError.
        getCompositeDisposable().add(dataManager.getCaretakerTutors("payment")
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onTutorsLoaded(it)
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onClearData()
                if (it is RetrofitException) handleApiError(it, null, "API_CARETAKER_TUTORS")
            }))
    }

    override fun getSelectedTutorId(): Int = dataManager.getSelectedTutorId()

    override fun getCurrentTutorId(): Int = dataManager.getUserId()

    override fun updateSelectedTutor(tutorId: Int) {
        dataManager.setSelectedTutorId(tutorId)
        // The id is stored before the view rebuilds, so anything that reads getSelectedTutorId
        // during the rebuild sees the new tutor.
        mvpView.reloadTabs()
        mvpView.refreshPayments()
    }

    override fun saveSelectedTutorId(tutorId: Int) = dataManager.setSelectedTutorId(tutorId)

    override fun onTabPositionChanged(position: Int) {
        tabPosition = position
    }

    companion object {
        /**
         * Both conditions must hold: the TUTOR user type, and a plan type equal to "caretaker" in
         * any letter case, such as "CareTaker".
         */
        fun isCaretaker(dataManager: DataManager): Boolean =
            dataManager.getUserType() == utils.AppConstants.UserType.TUTOR.value && dataManager.getPlanType().equals("caretaker", ignoreCase = true)
    }
}
