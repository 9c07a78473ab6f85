package dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import co.valmera.app.R
import co.valmera.app.data.model.dynamiccards.CardResponseModel
import databinding.DialogTermsAndConditionsBinding

/**
 * The terms and conditions the server asks the user to accept (title, description, and the cta's
 * text on the button). It cannot be dismissed without accepting: the button tells the callback,
 * which dismisses it.
 */
class TermsAndConditionsDialog(private val meta: CardResponseModel = CardResponseModel(), private val callback: Callback? = null) : DialogFragment() {

    interface Callback {
        fun onTermsAccepted()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        isCancelable = false
        // Re-created by the fragment manager it has neither; the host shows the terms again as it opens.
        if (callback == null) dismissAllowingStateLoss()
        val binding = DialogTermsAndConditionsBinding.inflate(inflater, container, false)
        binding.tvTitle.text = meta.title
        binding.tvDescription.text = meta.description
        binding.btnAccept.text = meta.cta?.text ?: getString(R.string.terms_accept)
        binding.btnAccept.setOnClickListener { callback?.onTermsAccepted() }
        return binding.root
    }
}
