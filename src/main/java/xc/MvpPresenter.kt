package xc

import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser

/** The recommend-a-course screen's presenter: sends a course recommendation to chosen students. */
interface MvpPresenter<V : MvpView> : mvp.BasePresenter2<V> {
    fun sendRecommendation(courseId: Int, title: String, message: String, showRemove: Boolean, recipients: ArrayList<RecommendUser>)
}
