package countrypicker

// Picks the country of a mobile number from the countries the login answer gave; the chosen one
// goes to the listener.

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import co.valmera.app.data.model.signups.CountryResponse

class CountryPickerDialog(
    private val activity: Activity,
    private val selected: CountryResponse,
    private val countries: ArrayList<CountryResponse>,
    private val listener: CountryPickerListener
) {
    interface CountryPickerListener {
        fun onCountrySelected(countryResponse: CountryResponse)
    }

    private var dialog: AlertDialog? = null

    /** Builds the list; the headers (the initials the list is grouped by) cannot be picked. */
    fun setUp() {
        val choices = countries.filter { !it.isHeader }
        val labels = choices.map { "${it.countryname} (+${it.countryISO})" }.toTypedArray()
        dialog = AlertDialog.Builder(activity)
            .setSingleChoiceItems(labels, choices.indexOfFirst { it.countryISO == selected.countryISO }) { d, which ->
                listener.onCountrySelected(choices[which])
                d.dismiss()
            }
            .create()
    }

    fun show() {
        if (dialog == null) setUp()
        dialog?.show()
    }
}
