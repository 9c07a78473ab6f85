/*
 * Each request sets its LiveData to loading, runs on the io scheduler and posts success or error
 * on the ui scheduler; the screen observes one stream per request. The follow-up fetch carries the
 * asking question's position through to its result, so the receiver knows where the new questions
 * belong. All subscriptions share one CompositeDisposable, which is cleared with the view model.
 */
package survey

// The onboarding survey's view model: loads the survey, the follow-up questions of a picked
// option, and submits the answers.

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.kycSurvey.SurveyQuestionModel
import co.valmera.app.data.model.kycSurvey.SurveyResponseData
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.Resource
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import common.ApiError
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

class SurveyViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()

    val surveyLiveData = MutableLiveData<Resource<SurveyResponseData>>()
    val submitLiveData = MutableLiveData<Resource<BaseResponseModel>>()

    /** The follow-up questions of a picked option, with the position of the question they follow. */
    val questionsLiveData = MutableLiveData<Resource<Pair<Int, ArrayList<SurveyQuestionModel>>>>()

    /**
     * Errors that are not a RetrofitException reach ApiError as null.
     */
    private fun apiError(throwable: Throwable) = ApiError(throwable as? RetrofitException)

    fun fetchSurvey(surveyId: String?) {
        surveyLiveData.value = Resource.loading()
        // A response without data becomes an error carrying the response's message.
        disposables.add(
            dataManager.fetchSurvey(surveyId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    surveyLiveData.value = response.data?.let { Resource.success(it) } ?: Resource.error(Error(response.message))
                }, { surveyLiveData.value = Resource.error(apiError(it)) })
        )
    }

    fun selectOption(surveyId: String, questionId: String?, optionId: String, position: Int) {
        // Without a question id nothing is fetched, and questionsLiveData keeps its last value.
        questionId ?: return
        questionsLiveData.value = Resource.loading()
        // A response with no question list still succeeds, as an empty list paired with the
        // position.
        disposables.add(
            dataManager.fetchFollowUpQuestions(surveyId, questionId, optionId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    questionsLiveData.value = Resource.success(Pair(position, response.data?.questions ?: ArrayList()))
                }, { questionsLiveData.value = Resource.error(apiError(it)) })
        )
    }

    /** Sends each answered question: the options picked, or the text typed. */
    fun submitAnswers(selectedOptionIds: HashMap<String, HashSet<String>>, textAnswers: HashMap<String, String>, surveyId: String?) {
        // The union of both key sets visits a question found in both maps only once.
        val answers = JsonArray()
        (selectedOptionIds.keys + textAnswers.keys).forEach { questionId ->
            val options = selectedOptionIds[questionId].orEmpty()
            val text = textAnswers[questionId]
            // A question with no options and missing or empty text is left out of the request.
            if (options.isEmpty() && text.isNullOrEmpty()) return@forEach
            answers.add(JsonObject().apply {
                addProperty("questionId", questionId)
                // Option ids sort as strings, so {"9", "10"} goes out as ["10", "9"]. answerText
                // is added whenever the text is non-null, even when it is empty.
                add("optionIds", JsonArray().apply { options.sorted().forEach { add(it) } })
                text?.let { addProperty("answerText", it) }
            })
        }
        // The request goes out even when answers ends up empty.
        submitLiveData.value = Resource.loading()
        disposables.add(
            dataManager.submitSurvey(surveyId, JsonObject().apply { add("answers", answers) })
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ submitLiveData.value = Resource.success(it) }, { submitLiveData.value = Resource.error(apiError(it)) })
        )
    }

    override fun onCleared() {
        // Clearing disposes pending calls, so none of them sets LiveData after the view model is
        // gone.
        disposables.clear()
        super.onCleared()
    }
}
