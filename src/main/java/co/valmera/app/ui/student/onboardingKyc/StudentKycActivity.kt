/*
 * Loads a survey whose id comes from the intent, shows its questions in a list, tracks the answers
 * and submits them. onCreate injects dependencies, hides the root view, subscribes to three
 * LiveData streams and then requests the survey. On success, initAnswerState seeds the answer maps
 * from preselected options, and renderSurvey builds the adapter around those same map instances,
 * so the adapter and the activity share state. Adapter callbacks update the maps and
 * answeredQuestionIds, and the submit button stays enabled only while every required question is
 * answered.
 */
package co.valmera.app.ui.student.onboardingKyc

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.data.model.kycSurvey.SurveyResponseData
import co.valmera.app.ui.base.BaseActivity
import survey.SurveyActionListener
import survey.SurveyAdapter
import survey.SurveyViewModel
import common.ApiError
import common.Status
import utils.AppConstants
import databinding.SurveyBinding
import utils.ViewUtils
import java.util.HashSet

class StudentKycActivity : BaseActivity(), SurveyActionListener {

    lateinit var viewModel: SurveyViewModel

    private var adapter: SurveyAdapter? = null
    private var surveyResponse: SurveyResponseData? = null
    private lateinit var binding: SurveyBinding

    /**
     * Keyed by question id. This exact map is handed to the adapter and later submitted, so it
     * must be mutated in place rather than replaced.
     */
    private val selectedOptionIds = hashMapOf<String, HashSet<String>>()
    private val textAnswers = hashMapOf<String, String>()
    /**
     * Filled only for single-select questions, mapping the question id to the position of its
     * preselected option.
     */
    private val selectedIndexes = hashMapOf<String, Int>()
    private val requiredQuestionIds = hashSetOf<String>()
    /**
     * Submit is enabled when this set contains every id in requiredQuestionIds, so with no
     * required questions it is always enabled.
     */
    private val answeredQuestionIds = hashSetOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before setContentView because binding is created here, and reading the lateinit
        // binding earlier would throw.
        initDependencies()

        setContentView(binding.root)

        // Stays hidden until the survey arrives, and renderSurvey makes it visible.
        binding.root.visibility = View.GONE

        observeViewModel()

        // If the extra is absent, null is passed on to the view model unchanged.
        viewModel.fetchSurvey(intent.getStringExtra("PARAM_SURVEY_ID"))
    }

    private fun observeViewModel() {
        viewModel.surveyLiveData.observe(this) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    hideLoading()
                    surveyResponse = resource.data
                    initAnswerState()
                    renderSurvey()
                }
                Status.ERROR -> {
                    hideLoading()
                    (resource.error as? ApiError)?.retrofitException?.errorMessage?.let { showMessage(it) }
                    // A failed fetch always closes the screen, whether or not a message was shown.
                    finish()
                }
                Status.LOADING -> showLoading()
            }
        }
        viewModel.submitLiveData.observe(this) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    hideLoading()
                    resource.data?.message?.let { showMessage(it) }
                    finish()
                }
                Status.ERROR -> {
                    hideLoading()
                    (resource.error as? ApiError)?.retrofitException?.errorMessage?.let { showMessage(it) }
                    // A 400 response keeps the screen open
                    (resource.error as? ApiError)?.retrofitException?.let {
                        // For example, a 500 closes the screen while a 400 keeps it. An error that
                        // is not an ApiError, or has no retrofitException, reaches the elvis
                        // branch and also closes it.
                        if (it.errorCode != 400)
                            finish()
                    } ?: finish()
                }
                Status.LOADING -> showLoading()
            }
        }
        viewModel.questionsLiveData.observe(this) { resource ->
            when (resource.status) {
                Status.LOADING -> showLoading()
                Status.SUCCESS -> {
                    hideLoading()
                    resource.data?.let {
                        adapter?.updateQuestions(it.first, it.second)
                    }
                }
                Status.ERROR -> hideLoading()
            }
        }
    }

    /**
     * Example: for a single-select question "q1" whose second option is selected, this yields
     * selectedOptionIds["q1"] = {that option id as a string}, answeredQuestionIds containing "q1",
     * and selectedIndexes["q1"] = 1. Questions with a null id are left out of every collection.
     */
    private fun initAnswerState() {
        surveyResponse?.let { survey ->
            survey.questions.forEach { question ->
                val optionIds = hashSetOf<String>()

                if (question.isRequired)
                    question.id?.let { requiredQuestionIds.add(it) }

                question.options.forEachIndexed { index, option ->
                    if (option.isSelected) {
                        option.id?.let { optionIds.add(it.toString()) }
                        question.id?.let {
                            answeredQuestionIds.add(it)
                            if (question.type == AppConstants.QuestionKind.SINGLE_SELECT.value)
                                selectedIndexes[it] = index
                        }
                    }
                }

                // Every question with an id gets an entry, even an empty set, so submission covers
                // unanswered questions too.
                question.id?.let { selectedOptionIds[it] = optionIds }
            }
        }
    }

    private fun initDependencies() {
        getAppComponent().inject(this)
        viewModel = ViewModelProvider(
            this,
            vmFactory
        )[SurveyViewModel::class.java]
        binding = SurveyBinding.inflate(layoutInflater)
    }

    private fun renderSurvey() {
        // Only reads the two id sets, so it is safe to call before the adapter exists.
        updateSubmitState()
        binding.root.visibility = View.VISIBLE

        binding.tvTitle.text = surveyResponse?.headerInfo?.title
        if (surveyResponse?.headerInfo?.instruction.isNullOrEmpty())
            binding.tvInstruction.visibility = View.GONE
        else
            binding.tvInstruction.text = surveyResponse?.headerInfo?.instruction

        // The back button is hidden while the screen is blocked
        binding.btnBack.visibility =
            ViewUtils.toVisibility(intent.getStringExtra("PARAM_SCREEN_BLOCKED") != "true")
        // If questions is null, the adapter stays null and the list shows nothing.
        adapter = surveyResponse?.questions?.let {
            SurveyAdapter(this, it, this, selectedOptionIds, selectedIndexes)
        }
        binding.rvQuestions.adapter = adapter
        binding.rvQuestions.layoutManager = LinearLayoutManager(this)
        binding.btnSubmit.setOnClickListener { onSubmitClicked() }
        binding.btnBack.setOnClickListener { onBackPressed() }
    }

    private fun onSubmitClicked() {
        viewModel.submitAnswers(
            selectedOptionIds,
            textAnswers,
            intent.getStringExtra("PARAM_SURVEY_ID")
        )
    }

    override fun onAnswerChanged(
        questionId: String,
        selectedOption: HashSet<String>?,
        text: String?
    ) {
        // Text takes precedence. When both arguments are null, neither map changes and the
        // question is marked unanswered below.
        if (text != null)
            textAnswers[questionId] = text
        else if (selectedOption != null) {
            selectedOptionIds[questionId] = selectedOption
        }

        // A question counts as answered when options are selected, or when text is given; empty text
        // with no selection removes it.
        if (!selectedOption.isNullOrEmpty() || (!ViewUtils.isNullOrEmpty(text) && selectedOption.isNullOrEmpty())) {
            answeredQuestionIds.add(questionId)
        } else {
            answeredQuestionIds.remove(questionId)
        }
        updateSubmitState()
    }

    override fun onAnswerRemoved(questionId: String?) {
        // Only the answered set changes here. Entries in selectedOptionIds and textAnswers remain.
        answeredQuestionIds.remove(questionId)
    }

    override fun onOptionSelected(questionId: String?, optionId: String, position: Int) {
        // If the survey has no id, nothing is forwarded.
        surveyResponse?.id?.let {
            viewModel.selectOption(it, questionId, optionId, position)
        }
    }

    override fun updateSubmitState() {
        // Example: required {a, b} with answered {a} disables the button, and answered {a, b, c}
        // enables it.
        binding.btnSubmit.isEnabled = answeredQuestionIds.containsAll(requiredQuestionIds)
    }

    override fun onBackPressed() {
        val screenBlocked =
            intent.getStringExtra("PARAM_SCREEN_BLOCKED") == "true"
        // On a blocked screen, back submits the answers instead of closing, and the submit
        // observer then decides whether the screen finishes.
        if (screenBlocked) {
            viewModel.submitAnswers(
                selectedOptionIds,
                textAnswers,
                intent.getStringExtra("PARAM_SURVEY_ID")
            )
        } else finish()
    }

    companion object
}
