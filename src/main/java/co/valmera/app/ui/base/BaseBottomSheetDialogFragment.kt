package co.valmera.app.ui.base

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** The bottom-sheet dialog fragment SlotSuggestionDialog extends. */
open class BaseBottomSheetDialogFragment : BottomSheetDialogFragment()
