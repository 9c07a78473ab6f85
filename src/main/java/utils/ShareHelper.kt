/*
 * Builds an ACTION_SEND intent with optional text and an optional picture. The picture is written
 * as a PNG into the cache directory and handed over through FileProvider, with read permission
 * granted to the receiver. Both entry points build the intent through shareIntent; shareOnWhatsapp
 * pins it to WhatsApp's package and falls back to a chooser when no activity answers.
 */
package utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import co.valmera.app.data.model.leaderboard.WhatsAppSharingContent
import java.io.File
import java.io.FileOutputStream

/** Shares a picture (kept in the cache, given through the app's FileProvider) with a text. */
object ShareHelper {
    private const val WHATSAPP = "com.whatsapp"

    /** On WhatsApp; where WhatsApp is not installed, through the system's share sheet. */
    @JvmStatic
    fun shareOnWhatsapp(context: Context, content: WhatsAppSharingContent) {
        val intent = shareIntent(context, content.bitmap, content.shareText).setPackage(WHATSAPP)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Clearing the package lets the chooser list every app that handles the same intent,
            // with its text and picture kept.
            context.startActivity(Intent.createChooser(intent.setPackage(null), null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /** Through the system's share sheet. */
    @JvmStatic
    fun shareGeneric(bitmap: Bitmap?, context: Context, text: String?) {
        context.startActivity(Intent.createChooser(shareIntent(context, bitmap, text), null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private fun shareIntent(context: Context, bitmap: Bitmap?, text: String?): Intent {
        val intent = Intent(Intent.ACTION_SEND).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        text?.let { intent.putExtra(Intent.EXTRA_TEXT, it) }
        // When writing or mapping the file fails, image is null and the share goes out as text
        // only.
        val image = bitmap?.let { imageUri(context, it) }
        if (image != null) {
            intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_STREAM, image)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            intent.type = "text/plain"
        }
        return intent
    }

    private fun imageUri(context: Context, bitmap: Bitmap): Uri? = try {
        // The millisecond timestamp gives each share's file a name apart from earlier ones.
        val file = File(context.cacheDir, "share_" + System.currentTimeMillis() + ".png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // getUriForFile throws when the authority or the cache path is not one the app's
        // FileProvider declares; the catch below turns that into a text-only share.
        FileProvider.getUriForFile(context, context.packageName + ".provider", file)
    } catch (e: Exception) {
        ErrorLogger.logException(e)
        null
    }
}
