package j9

import co.valmera.app.data.model.gradingSetting.GradingSetting
import mvp.BaseView

/** The custom grading screen (CustomGradingActivity): shows the org's grade bands, leaves once they are saved. */
interface CustomGradingView : BaseView {
    fun showGrades(grades: GradingSetting)

    fun navigateBack()
}
