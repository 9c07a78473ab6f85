package g9

import co.valmera.app.data.model.counselling.CounsellingModel
import mvp.BaseView

/** What the counselling screen (CounsellingActivity) shows: a page of counselling videos. */
interface CounsellingView : BaseView {
    fun showCounsellingData(counsellingModel: CounsellingModel)
}
