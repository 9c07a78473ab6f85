package co.valmera.app.ui.common.loginV2

// Login step 0 (page 0 of the login sheet): the ways to log in; continuing opens the credentials
// step.

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.ui.base.BaseFragment
import databinding.FragmentLoginOptionBinding
import utils.toVisibility

class LoginFragment : BaseFragment(), LoginNavigator {

    private lateinit var binding: FragmentLoginOptionBinding

    /** The sheet: it opens the credentials step, empty or with a credential picked here. */
    interface Listener {
        fun showLevel1WithCredential(fetchedCredential: String?)
        fun onPrefilledCredential(credential: String?)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentLoginOptionBinding.inflate(inflater, container, false)
        binding.btnContinue.setOnClickListener { (activity as? Listener)?.showLevel1WithCredential(null) }
        return binding.root
    }

    /** Shows the prompt under the title (when the sheet opens on this step). */
    fun updateSubtitle(show: Boolean) {
        if (::binding.isInitialized) binding.tvSubtitle.visibility = show.toVisibility()
    }

    /** Back from the first step closes the sheet. */
    override fun onRetryRequested() {
        activity?.finish()
    }
}
