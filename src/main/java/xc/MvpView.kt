package xc

import mvp.BaseView

/** What the recommend-a-course screen (RecommendCourseActivity) does on the presenter's answer. */
interface MvpView : BaseView {
    /** The recommendation was sent. */
    fun goBack()

    /** Sending failed with this message. */
    fun onError3(errorMessage: String)
}
