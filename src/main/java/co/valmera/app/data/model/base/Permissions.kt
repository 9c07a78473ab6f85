/*
 * Mutable description of one permission prompt, defaulting to AppPermission.NULL, empty strings
 * and image -1.
 */
package co.valmera.app.data.model.base

import permissions.AppPermission

class Permissions(
    var permissionType: AppPermission = AppPermission.NULL,
    var permissionTitle: String = "",
    var permissionText: String = "",
    var permissionImage: Int = -1,
)
