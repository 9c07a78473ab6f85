package utils

import android.content.Context
import co.valmera.app.ValmeraApplication
import java.io.File
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Opens an encrypted downloaded document: AES/CBC with the app's content key (from the api-keys
 * library), the first 16 bytes of the file being the IV. The plain copy goes to a "prefix…pdf" file
 * in the cache, which the viewer deletes.
 */
object FileDecryptor {
    private const val IV_SIZE = 16

    @JvmStatic
    fun decrypt(context: Context, file: File): File {
        val out = File.createTempFile("prefix", "pdf", context.cacheDir)
        file.inputStream().use { input ->
            val iv = ByteArray(IV_SIZE)
            check(input.read(iv) == IV_SIZE) { "not an encrypted file: $file" }
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, key(), IvParameterSpec(iv))
            CipherInputStream(input, cipher).use { plain -> out.outputStream().use { plain.copyTo(it) } }
        }
        return out
    }

    /** The AES-128 key: the first 16 bytes of the content key's hash. */
    private fun key() = SecretKeySpec(ValmeraApplication.getNewMagicHash().toByteArray().copyOf(16), "AES")
}
