package utils

import android.content.Context
import android.content.Intent

/** Sharing of texts (a batch's invitation, a share message) through the system's share sheet. */
class TextSharer private constructor() {

    /** Opens the share sheet with the text; the app picked there receives it. */
    fun shareText(text: String?, context: Context) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        val chooser = Intent.createChooser(send, null)
        if (context !is android.app.Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }

    /** The one instance, as callers reach it: TextSharer.TextSharerHolder.getInstance(). */
    object TextSharerHolder {
        private val instance = TextSharer()

        @JvmStatic
        fun getInstance(): TextSharer = instance
    }
}
