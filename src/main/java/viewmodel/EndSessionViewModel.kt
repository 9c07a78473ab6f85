/*
 * Carries the values the after-class screen sets on it and derives what the screen shows from
 * them, such as whether a student's class was ended by the educator. The survey is fetched and
 * answered by liveSessionId. Each request posts loading, then success or error, to its own
 * LiveData of Resource.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.liveClasses.LiveClassSurveyData
import co.valmera.app.data.model.liveClasses.LiveClassSurveyQuestionModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.Resource
import com.google.gson.Gson
import com.google.gson.JsonObject
import common.ApiError
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * View model of the after-class screen (EndSessionActivity): how the class ended for this user,
 * where "rejoin" leads, and the class's rating survey (fetched, answered, sent back).
 */
class EndSessionViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()

    /**
     * These are plain settable fields that keep their defaults (empty, false, 0 or -1) until the
     * screen assigns them.
     */
    var sessionName = ""
    var isNewServicesEnabled = false
    var studentCount = ""
    var isTutor = false
    var isTutorEnd = false
    var liveSessionId = 0
    var whoCalledMe = ""
    var agora = -1
    var screenType = ""
    var entityType = ""
    var appLogoUrl = ""
    var trialCourseUrl = ""
    var trialCourseDescription = ""
    var trialCourseName = ""

    /**
     * The match ignores case, so "Batch" and "BATCH" count too.
     */
    val isBatch: Boolean get() = entityType.equals("batch", true)

    /** The screen "rejoin" opens: the session's pre-join check. */
    val screenName: String get() = "LIVE_SESSION"
    /**
     * batchName, sessionId, sessionDescription and courseImageUrl only mirror the fields above,
     * and courseId is always -1.
     */
    val batchName: String get() = sessionName
    val sessionId: Int get() = liveSessionId
    val courseId: Int get() = -1

    /** A student whose class the educator ended (rather than one who left). */
    val isEducatorEnded: Boolean get() = !isTutor && isTutorEnd
    val sessionDescription: String get() = trialCourseDescription
    val courseImageUrl: String get() = trialCourseUrl

    /**
     * Parsed anew with a fresh Gson on each read; null when getOrganizationJson returns null.
     */
    val organizationDetails: OrganizationDetails?
        get() = dataManager.getOrganizationJson()?.let { Gson().fromJson(it, OrganizationDetails::class.java) }

    val surveyLiveData = MutableLiveData<Resource<LiveClassSurveyData>>()
    val feedbackLiveData = MutableLiveData<Resource<BaseResponseModel>>()

    /** The survey is about a class that took place: one with a session id. */
    fun shouldShowSurvey(): Boolean = liveSessionId > 0

    fun fetchLiveClassSurvey() {
        surveyLiveData.value = Resource.loading()
        disposables.add(dataManager.getLiveClassSurvey(liveSessionId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ surveyLiveData.value = Resource.success(it.data) },
                { surveyLiveData.value = Resource.error(ApiError(it as? RetrofitException)) }))
    }

    /**
     * A null surveyId is sent as JSON null. The answers are serialized by Gson from the model's
     * fields as they stand.
     */
    fun submitSurveyResponse(surveyId: String?, answers: ArrayList<LiveClassSurveyQuestionModel>) {
        val body = JsonObject().apply {
            addProperty("surveyId", surveyId)
            add("answers", Gson().toJsonTree(answers))
        }
        feedbackLiveData.value = Resource.loading()
        disposables.add(dataManager.submitLiveClassSurvey(liveSessionId, body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ feedbackLiveData.value = Resource.success(it) },
                { feedbackLiveData.value = Resource.error(ApiError(it as? RetrofitException)) }))
    }

    override fun onCleared() {
        // clear cancels requests still running, so no result is posted after the view model ends.
        disposables.clear()
    }
}
