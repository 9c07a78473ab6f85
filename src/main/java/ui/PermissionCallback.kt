package ui

import utils.PermissionUseCase

/** A screen that installs the app's update: it hears the update drawer's button and permission answers. */
interface PermissionCallback {
    /** The update drawer's button was tapped. */
    fun onApkInstallRequested()

    /** The answer to a permission request (granted or not: PermissionUseCase.isGranted). */
    fun openSettingsIfDenied(permissionUseCase: PermissionUseCase)
}
