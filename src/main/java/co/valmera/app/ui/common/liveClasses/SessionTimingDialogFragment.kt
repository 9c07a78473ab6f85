/*
 * Shows a full-screen dialog that lists sessions overlapping the chosen time, with a heading, an
 * image and two buttons, all taken from a SessionDataModel. newInstance puts the model into the
 * arguments, onCreate reads it back, and onCreateView sizes the window and binds the views. The
 * right button dismisses the dialog and calls SessionDialogCallback.onConfirm, while the left one
 * only dismisses.
 */
package co.valmera.app.ui.common.liveClasses

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.R
import co.valmera.app.data.model.liveClasses.SessionDataModel
import databinding.SessionTimingDialogBinding
import co.valmera.app.ui.common.liveClasses.OverlappingSessionsAdapter
import utils.ErrorLogger
import utils.loadImage

class SessionTimingDialogFragment : DialogFragment() {

    /**
     * Set in onCreateView; binding throws if it is read before that.
     */
    private var _binding: SessionTimingDialogBinding? = null
    val binding get() = _binding!!
    private var sessionData: SessionDataModel? = null
    private var callback: SessionDialogCallback? = null

    companion object SessionDialogFactory {
        /**
         * The tag is the binding class's simple name.
         */
        private val TAG = SessionTimingDialogBinding::class.java.simpleName

        /**
         * The model travels in the arguments, so it is restored along with the fragment.
         */
        fun newInstance(sessionDataModel: SessionDataModel): SessionTimingDialogFragment = SessionTimingDialogFragment().apply {
            val args = Bundle()
            args.putParcelable("SESSION_DATA_MODEL", sessionDataModel)
            arguments = args
        }

        fun getTag(): String {
            return TAG
        }
    }

    fun bindViews() {
        with(binding) {
            rvSessions.setHasFixedSize(true)
            rvSessions.layoutManager = LinearLayoutManager(requireContext())
            ivImage.loadImage(sessionData?.imageUrl, ErrorLogger.getDrawable(
                R.drawable.ic_warning_orange, requireContext()))
            tvHeading.text = sessionData?.headingText
            tvSubHeading.text = sessionData?.subHeadingText
            tvLeftButton.text = sessionData?.leftButtonText
            tvRightButton.text = sessionData?.rightButtonText
            sessionData?.sessionList?.let {
                // The list shows only when the model has a session list.
                rvSessions.adapter = OverlappingSessionsAdapter(it)
            }

            tvLeftButton.setOnClickListener {
                dismiss()
            }
            // Dismisses first, then calls the callback if one was set; without a callback the
            // button only dismisses.
            tvRightButton.setOnClickListener {
                dismiss()
                callback?.onConfirm()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // API 33 and above use the typed getter, while older versions cast the untyped result;
            // a missing or mismatched value leaves sessionData null.
            sessionData = if (Build.VERSION.SDK_INT >= 33)
                it.getParcelable("SESSION_DATA_MODEL", SessionDataModel::class.java)
            else it.getParcelable<Parcelable>("SESSION_DATA_MODEL") as? SessionDataModel
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Centres the window on a transparent background so that only the inflated layout is
        // visible.
        this.dialog?.window?.apply{
            setGravity(Gravity.CENTER)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val window = this.dialog?.window?.attributes
        window?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        // Writing the attributes back applies the full-screen size and the keyboard mode to the
        // window.
        this.dialog?.window?.attributes = window
        _binding = SessionTimingDialogBinding.inflate(inflater, container, false)
        bindViews()
        return binding.root
    }

    /**
     * The callback is a plain field, not part of the arguments, so a recreated fragment has none
     * until this is called again.
     */
    fun setCallback(callback: SessionDialogCallback) {
        this.callback = callback
    }

    /**
     * A fun interface, so callers can pass a lambda.
     */
    fun interface SessionDialogCallback {
        fun onConfirm()
    }
}
