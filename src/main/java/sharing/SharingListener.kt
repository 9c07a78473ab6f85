package sharing

import permissions.AppPermission

/** The screen a ShareDialog opens over: it turns permission names into the AppPermission values it can request. */
interface SharingListener {
    fun checkPermissions(vararg permissions: String): Array<AppPermission>
}
