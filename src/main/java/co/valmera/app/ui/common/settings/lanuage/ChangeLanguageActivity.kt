/*
 * Shows a fixed list of app languages and, when one is tapped, saves its language and country
 * codes, applies that locale to the application context, shows a confirmation and closes. onCreate
 * binds the layout, then setupLanguageList sets up the toolbar and feeds getLocales into a
 * LocaleAdapter whose click callback is onLanguageSelected.
 */
package co.valmera.app.ui.common.settings.lanuage

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import co.valmera.app.R
import co.valmera.app.data.model.LocaleModel
import co.valmera.app.ui.base.BaseActivity
import eb.LocaleAdapter
import utils.LanguageManager
import utils.LanguagePrefs
import databinding.ActivityChangeLangaugeBinding as ActivityChangeLanguageBinding

class ChangeLanguageActivity : BaseActivity() {

    private lateinit var binding: ActivityChangeLanguageBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_change_langauge
        )

        setupLanguageList()
    }

    /**
     * Every entry pairs a display name with a language code and the country "IN", so choosing
     * Tamil stores "ta" and "IN".
     */
    private fun getLocales(): List<LocaleModel> {
        return listOf(
            LocaleModel("English", "en", "IN"),
            LocaleModel("Hindi", "hi", "IN"),
            LocaleModel("Tamil", "ta", "IN"),
            LocaleModel("Telugu", "te", "IN"),
            LocaleModel("Malayalam", "ml", "IN"),
            LocaleModel("Kannada", "kn", "IN"),
            LocaleModel("Marathi", "mr", "IN"),
            LocaleModel("Gujarati", "gu", "IN")
        )
    }

    private fun setupLanguageList() {
        setupToolbar()
        // The method reference lets the adapter call back into this activity for each tapped row.
        val adapter = LocaleAdapter(::onLanguageSelected)
        binding.rvLanguages.adapter = adapter
        adapter.submitList(getLocales())
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.title = getString(R.string.change_app_language)
        }
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private fun onLanguageSelected(locale: LocaleModel) {
        LanguagePrefs(this).saveLanguageCode(locale.languageCode)
        LanguagePrefs(this).saveCountryCode(locale.countryCode)

        // Runs after both codes are saved, so the stored preference and the live locale come from
        // the same values.
        LanguageManager.applyLocale(
            applicationContext,
            locale.languageCode,
            locale.countryCode
        )

        // The message names the language by its display name, not its code.
        showMessage(getString(R.string.lanuage_updated, locale.language))
        onBackPressed()
    }
}
