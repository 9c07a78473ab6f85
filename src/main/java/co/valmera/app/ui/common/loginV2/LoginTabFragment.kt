/*
 * Builds its view in code, with no layout: one ImageView that fills the slide and shows the full
 * logo, scaled to fit without cropping.
 */
package co.valmera.app.ui.common.loginV2

// One slide of the login landing screen's image pager.

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import co.valmera.app.R

class LoginTabFragment : Fragment() {

    companion object {
        private const val ARG_POSITION = "param_position"

        /**
         * The pager makes each slide through this; the position goes into the arguments Bundle,
         * which the framework keeps when it recreates the fragment.
         */
        fun newInstance(position: Int): LoginTabFragment = LoginTabFragment().apply {
            arguments = Bundle().apply { putInt(ARG_POSITION, position) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ImageView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // CENTER_INSIDE shrinks the logo to fit but never enlarges it, and keeps its aspect
            // ratio.
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageResource(R.drawable.ic_logo_full)
            // A null description marks the logo as decorative to accessibility services.
            contentDescription = null
        }
}
