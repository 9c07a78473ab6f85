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

    // a downloaded course document is kept encrypted the same way
    /** Writes [plain] encrypted into [target] (a random IV, then the cipher text); returns [target]. */
    @JvmStatic
    fun encrypt(context: Context, plain: File, target: File): File {
        val iv = ByteArray(IV_SIZE).also { java.security.SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key(), IvParameterSpec(iv))
        val tmp = File(target.parentFile, target.name + ".enc")
        tmp.outputStream().use { out ->
            out.write(iv)
            javax.crypto.CipherOutputStream(out, cipher).use { sealed -> plain.inputStream().use { it.copyTo(sealed) } }
        }
        tmp.renameTo(target)
        if (plain != target) plain.delete()
        return target
    }

    /** The AES-128 key: the first 16 bytes of the content key's hash. */
    private fun key() = SecretKeySpec(ValmeraApplication.getNewMagicHash().toByteArray().copyOf(16), "AES")
}
