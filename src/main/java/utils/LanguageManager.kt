package utils

// Applies the app's language and country to the resources the app reads its texts from.

import android.content.Context
import java.util.Locale

object LanguageManager {

    /** Makes [language]-[country] the default locale and the locale of the context's resources. */
    @JvmStatic
    fun applyLocale(context: Context, language: String, country: String) {
        val locale = Locale(language, country)
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = resources.configuration
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
