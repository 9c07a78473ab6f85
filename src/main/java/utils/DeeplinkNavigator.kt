package utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import co.valmera.app.data.model.common.deeplink.DeeplinkModel

/**
 * Opens the screen a deeplink names (its `screen` key). The table grows as screens come into the
 * build; a key with no screen yet is ignored.
 */
object DeeplinkNavigator {

    /** The form callers reach it under (DeeplinkNavigator.handler.handleDeeplink). */
    @JvmStatic
    val handler: DeeplinkNavigator get() = this

    /** Opens [deeplink]; [source] names where it was opened from. Returns whether a screen was opened. */
    @JvmStatic
    fun handleDeeplink(context: Context, deeplink: DeeplinkModel?, source: String?): Boolean {
        val intent = when (deeplink?.screen) {
            "UTIL_BROWSER" -> deeplink.paramOne?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }
            else -> null
        } ?: return false
        if (!source.isNullOrEmpty()) intent.putExtra("PARAM_SOURCE", source)
        context.startActivity(intent)
        return true
    }
}
