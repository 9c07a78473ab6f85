package security

/**
 * Puts a push's ceSecretKey into the form FcmMessagingService compares with the expected key: the
 * key as sent, without surrounding blanks. It decodes nothing.
 */
object SecretKeyHelper {
    fun transform(key: String): String = key.trim()
}
