package utils

// The app language and country the user picked, kept in the app's preferences (valmera_pref,
// under the keys DataManager reads them from).

import android.content.Context

class LanguagePrefs(context: Context) {
    private val prefs = context.getSharedPreferences("valmera_pref", Context.MODE_PRIVATE)

    fun saveLanguage(languageCode: String) = prefs.edit().putString("PREF_KEY_LANGUAGE_CODE", languageCode).apply()

    fun saveCountry(countryCode: String) = prefs.edit().putString("PREF_KEY_COUNTRY_CODE", countryCode).apply()

    fun getLanguage(): String? = prefs.getString("PREF_KEY_LANGUAGE_CODE", null)

    fun getCountry(): String? = prefs.getString("PREF_KEY_COUNTRY_CODE", null)

    // the names the language screen calls
    fun saveLanguageCode(languageCode: String) = saveLanguage(languageCode)

    fun saveCountryCode(countryCode: String) = saveCountry(countryCode)
}
