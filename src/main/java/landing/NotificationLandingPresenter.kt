/*
 * Answers each landing question directly from DataManager at the moment it is called. Only the
 * attached view and the push payload are held here.
 */
package landing

import co.valmera.app.data.model.base.UserBaseModel
import data.DataManager
import utils.AppConstants
import javax.inject.Inject

/** Answers the tapped push's landing screen from the session (DataManager). */
class NotificationLandingPresenter<V> @Inject constructor(
    private val dataManager: DataManager
) : Presenter<V> {

    private var view: V? = null
    private var pushPayload: String? = null

    override fun attachView(view: V) {
        this.view = view
    }

    /**
     * isTutor and isStudent both return false for any other user type value.
     */
    override fun isTutor() = dataManager.getUserType() == AppConstants.UserType.TUTOR.value

    override fun isStudent() = dataManager.getUserType() == AppConstants.UserType.STUDENT.value

    override fun isLoggedIn() = dataManager.isLoggedIn()

    override fun setPushPayload(payload: String?) {
        pushPayload = payload
    }

    /**
     * Returns the whole stored user from DataManager.
     */
    override fun getDeeplinkTypeInfo(): UserBaseModel = dataManager.getUser()
}
