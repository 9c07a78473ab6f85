package bottomsheet

import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO

/** Hears which option of a BottomSheetHelper sheet was tapped, with the extra the sheet was shown with. */
interface BottomSheetActionListener {
    fun onBottomSheetItemClick(item: MyBottomSheetDTO, extra: String?)
}
