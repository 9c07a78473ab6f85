package co.valmera.app.ui.common.videostore.batchdetail.overview

import android.text.Editable
import android.text.TextWatcher

/** Watches one field of the address form and asks the form to re-check its submit button. */
class AddressTextWatcher(private val listener: AddressFormListener) : TextWatcher {

    interface AddressFormListener {
        fun updateSubmitState()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) = listener.updateSubmitState()
}
