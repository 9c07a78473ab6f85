/*
 * Builds a recommendation body from the screen's input and posts it for the organisation id that
 * DataManager holds. The request runs on the io scheduler and its answer arrives on the ui
 * scheduler, and the subscription joins the presenter's CompositeDisposable. Each outcome reaches
 * the view through MvpView only while the view is still attached.
 */
package xc

import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/** Sends a course recommendation (title, message, whether students may remove it, recipients) through DataManager. */
class RecommendCoursePresenter<V : MvpView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()), MvpPresenter<V> {

    override fun sendRecommendation(courseId: Int, title: String, message: String, showRemove: Boolean, recipients: ArrayList<RecommendUser>) {
        val body = JsonObject().apply {
            addProperty("title", title)
            addProperty("message", message)
            addProperty("showRemove", showRemove)
            // Only each recipient's id is sent; an empty list gives an empty "userIds" array, and
            // the call still goes out.
            add("userIds", JsonArray().apply { recipients.forEach { add(it.id) } })
        }
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.recommendCourse(dataManager.getOrgId(), courseId, body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // The view may have detached while the request ran; returning here also leaves the
                // loading state unhidden.
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                // A toast appears only when the answer carries a message, and goBack follows
                // either way.
                it.message?.let { message -> mvpView.showToast(message) }
                mvpView.goBack()
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                // Only a RetrofitException's message is shown; any other error, or a null message,
                // falls back to the generic string resource.
                mvpView.onError3((it as? RetrofitException)?.message
                    ?: ValmeraApplication.getInstance().getString(R.string.something_went_wrong))
            }))
    }
}
