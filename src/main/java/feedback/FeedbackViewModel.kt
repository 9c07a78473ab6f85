package feedback

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.feedback.CustomerFeedbackResponseModel
import co.valmera.app.data.model.feedback.Option
import co.valmera.app.ui.base.Resource
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import common.ApiError
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.createRetrofitException
import javax.inject.Inject

/**
 * View model of FeedbackActivity: the server's question tree one question at a time, the
 * answers of each question posted as they are given. An option with a response text ends the
 * survey: once its answers are saved, the thank-you (that text and the option's deeplink) shows.
 */
class FeedbackViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val feedbackData = MutableLiveData<Resource<CustomerFeedbackResponseModel>>()
    private val submitData = MutableLiveData<Resource<out BaseResponseModel>>()

    private var feedbackId = -1
    private var submitting = false
    private var thankYouMessage: String? = null
    private var deeplinkModel: DeeplinkModel? = null

    val feedback: LiveData<Resource<CustomerFeedbackResponseModel>> get() = feedbackData

    /** Set once the answers of the last question are saved (or failed to save). */
    val submitResult: LiveData<Resource<out BaseResponseModel>> get() = submitData

    /** The first question of the survey. */
    fun fetchFeedback() = loadQuestion(null)

    /** The question an answer leads to; an answer without one ("null") loads nothing. */
    fun selectOption(childQuestionId: String?) {
        childQuestionId?.toIntOrNull()?.let { loadQuestion(it) }
    }

    private fun loadQuestion(questionId: Int?) {
        feedbackData.value = Resource.loading()
        disposables.add(dataManager.getCustomerFeedback(dataManager.getOrgId(), questionId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ feedbackData.value = Resource.success(it) },
                { feedbackData.value = Resource.error(ApiError(createRetrofitException(it, null))) }))
    }

    /** Posts the chosen options of question [feedbackId]; only the last question's save reports to the screen. */
    fun submitAnswers(feedbackId: Int, answers: HashSet<Option>) {
        val ids = JsonArray()
        answers.forEach { ids.add(it.id) }
        val body = JsonObject().apply { add("optionIds", ids) }
        disposables.add(dataManager.submitCustomerFeedback(dataManager.getOrgId(), feedbackId, body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ if (submitting) submitData.value = Resource.success(it) },
                { if (submitting) submitData.value = Resource.error(ApiError(createRetrofitException(it, null))) }))
    }

    fun setFeedbackId(id: Int) {
        feedbackId = id
    }

    fun getFeedbackId() = feedbackId

    /** True while the last answers are being saved: the sheet's dismissal then keeps the screen. */
    fun isCompleted() = submitting

    fun setSubmitting(submitting: Boolean) {
        this.submitting = submitting
    }

    /** Forgets the text and deeplink of an earlier ending. */
    fun prepareDeeplink() {
        thankYouMessage = null
        deeplinkModel = null
    }

    fun setDeeplinkQuestion(responseText: String?) {
        thankYouMessage = responseText
    }

    fun setDeeplinkModel(model: DeeplinkModel?) {
        deeplinkModel = model
    }

    fun getThankYouMessage() = thankYouMessage

    fun getDeeplinkModel() = deeplinkModel

    /** The signed-in user the thank-you addresses (name) and navigates as (type). */
    fun getSelectedCategory(): UserBaseModel = UserBaseModel().apply {
        id = dataManager.getUserId()
        name = dataManager.getUserName()
        type = dataManager.getUserType()
    }

    override fun onCleared() {
        disposables.clear()
    }
}
