package co.valmera.app.ui.common.aboutus

import co.valmera.app.data.model.base.UserBaseModel
import data.DataManager
import permissions.AppPermission
import utils.PermissionConverter
import javax.inject.Inject

/** The screen the in-app web pages' presenter serves. */
interface CommonWebPresenterView

/** What the in-app web pages ask of the app: the session, the user, permissions, the page token. */
class CommonWebViewPresenter<V> @Inject constructor(private val dataManager: DataManager) {

    private var view: V? = null

    fun attachView(view: V) {
        this.view = view
    }

    fun isSessionValid(): Boolean = dataManager.isSessionValid()

    fun getUserDetails(): UserBaseModel = UserBaseModel().apply {
        id = dataManager.getUserId()
        name = dataManager.getUserName()
        type = dataManager.getUserType()
    }

    fun getPermission(vararg permissions: String): Array<AppPermission> = PermissionConverter.getPermissionEnums(*permissions)

    fun getPermissions(vararg permissions: String): Array<AppPermission> = getPermission(*permissions)

    /** The signed-in user's token that pages take in place of {hash} in their URL. */
    fun getHash(): String? = dataManager.getAccessToken()
}
