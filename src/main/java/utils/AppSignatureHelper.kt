package utils

// The app's hash for the SMS Retriever: an OTP SMS that ends with it is handed to the app. One hash
// per signing certificate (package name + certificate, SHA-256, base64, first 11 characters).

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.util.Base64
import java.nio.charset.StandardCharsets
import java.security.MessageDigest

class AppSignatureHelper(context: Context) : ContextWrapper(context) {

    @Suppress("DEPRECATION")
    fun getAppSignatures(): ArrayList<String> {
        val hashes = ArrayList<String>()
        val signatures = try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } ?: return hashes
        for (signature in signatures) {
            val appInfo = "$packageName ${signature.toCharsString()}"
            val digest = MessageDigest.getInstance("SHA-256").digest(appInfo.toByteArray(StandardCharsets.UTF_8))
            hashes.add(Base64.encodeToString(digest.copyOfRange(0, 9), Base64.NO_PADDING or Base64.NO_WRAP).substring(0, 11))
        }
        return hashes
    }
}
