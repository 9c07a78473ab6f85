package co.valmera.app.ui.base

import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** The bottom sheet the posters' sheets extend (EditPosterBottomSheet, DownloadAndShareBottomSheet). */
open class BaseBottomSheet : BottomSheetDialogFragment() {

    /** Shows the sheet over the activity under the tag. */
    fun showBottomSheet(tag: String, activity: FragmentActivity) = show(activity.supportFragmentManager, tag)
}
