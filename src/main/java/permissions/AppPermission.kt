package permissions

/**
 * A runtime permission the app asks for, by its Android name; NULL stands for none.
 */
enum class AppPermission(val permission: String?) {
    NULL(null),

    RECORD_AUDIO("android.permission.RECORD_AUDIO"),

    CAMERA("android.permission.CAMERA"),

    // downloads below Android Q
    WRITE_EXTERNAL_STORAGE("android.permission.WRITE_EXTERNAL_STORAGE")
}
