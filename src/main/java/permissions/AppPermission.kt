package permissions

/**
 * A runtime permission the app asks for, by its Android name; NULL stands for none.
 */
enum class AppPermission(val permission: String?) {
    NULL(null),

    // announcements issue
    RECORD_AUDIO("android.permission.RECORD_AUDIO"),

    // live classes issue
    CAMERA("android.permission.CAMERA"),

    // store web pages issue: downloads below Android Q
    WRITE_EXTERNAL_STORAGE("android.permission.WRITE_EXTERNAL_STORAGE")
}
