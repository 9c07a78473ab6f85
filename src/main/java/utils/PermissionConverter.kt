package utils

import permissions.AppPermission

/**
 * Turns Android permission names (Manifest.permission.*) into the app's AppPermission values, as
 * presenters hand them to the screens' permission requests. Names with no AppPermission are left
 * out.
 */
object PermissionConverter {

    @JvmStatic
    fun getPermissionEnumsList(vararg permissions: String): MutableList<AppPermission> =
        permissions.mapNotNull { name -> AppPermission.values().firstOrNull { it.permission == name } }.toMutableList()

    @JvmStatic
    fun getPermissionEnums(vararg permissions: String): Array<AppPermission> =
        getPermissionEnumsList(*permissions).toTypedArray()
}
