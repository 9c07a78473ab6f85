package co.valmera.app.ui.base

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** The bottom sheet the posters' sheets extend (EditPosterBottomSheet, DownloadAndShareBottomSheet). */
open class BaseBottomSheet : BottomSheetDialogFragment()
