/*
 * Shows a bottom sheet with close, share, download, edit and copy-link actions and forwards each
 * tap to the hosting activity. In onCreateView the sheet adopts the activity as its listener only
 * when the activity implements OnClickShareListener. onViewCreated then asks that listener once
 * whether the watermark is hidden and sets the download row's visibility from the answer. Every
 * action dismisses the sheet before calling the listener, and with no listener a tap only
 * dismisses.
 */
package co.valmera.app.ui.tutor.grow.posters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.ui.base.BaseBottomSheet
import databinding.DownloadAndShareBinding
import utils.ViewUtils

class DownloadAndShareBottomSheet : BaseBottomSheet() {

    private lateinit var binding: DownloadAndShareBinding

    /**
     * Stays null when the host activity does not implement the interface, so every call on it is
     * null-safe.
     */
    private var listener: OnClickShareListener? = null

    /**
     * The host activity implements this to receive the sheet's actions; isWatermarkHidden is read
     * only when the view is created, not on each tap.
     */
    interface OnClickShareListener {
        fun onDownloadClicked()
        fun onShareClicked()
        fun onEditClicked()
        fun onCopyLinkClicked()
        fun isWatermarkHidden(): Boolean
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DownloadAndShareBinding.inflate(inflater, container, false)
        if (activity is OnClickShareListener)
            listener = activity as OnClickShareListener
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateWatermarkVisibility()
        bindClickListeners()
    }

    private fun updateWatermarkVisibility() = with(binding) {
        // A hidden watermark passes false here and a shown one passes true; with no listener the
        // argument is null.
        downloadImage.visibility = ViewUtils.visibilityOf(listener?.isWatermarkHidden()?.not())
        downloadDivider.visibility = ViewUtils.visibilityOf(listener?.isWatermarkHidden()?.not())
    }


    private fun bindClickListeners() = with(binding) {
        closeView.setOnClickListener {
            dismiss()
        }

        shareView.setOnClickListener {
            dismiss()
            listener?.onShareClicked()
        }

        downloadImage.setOnClickListener {
            dismiss()
            listener?.onDownloadClicked()
        }

        editView.setOnClickListener {
            dismiss()
            listener?.onEditClicked()
        }

        copyLinkView.setOnClickListener {
            dismiss()
            listener?.onCopyLinkClicked()
        }
    }

    /**
     * Takes no arguments because the listener comes from the host activity, not from the caller.
     */
    companion object Factory {
        fun create(): DownloadAndShareBottomSheet {
            return DownloadAndShareBottomSheet()
        }
    }

}
