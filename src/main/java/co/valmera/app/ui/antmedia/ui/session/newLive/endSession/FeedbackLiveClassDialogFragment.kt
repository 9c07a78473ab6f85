/*
 * Shows a full-screen dialog that collects a live-class survey answer, namely a star rating plus
 * optional typed feedback, and passes the answers to a callback. newInstance puts the survey id
 * and response models into the fragment arguments. onCreate reads them back and finds a callback
 * if none was set. onCreateView sizes the window and calls setupSurvey. setupSurvey turns each
 * response model into a question model and wires the rating bar and submit button. On submit, it
 * writes the current rating and feedback text into those question models, hands them to the
 * callback and dismisses the dialog.
 */
package co.valmera.app.ui.antmedia.ui.session.newLive.endSession

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RatingBar
import androidx.fragment.app.DialogFragment
import co.valmera.app.data.model.liveClasses.LiveClassSurveyQuestionModel
import co.valmera.app.data.model.liveClasses.LiveSurveyResponseModel
import utils.show
import utils.AppConstants
import databinding.FeedbackLiveClassBinding

class FeedbackLiveClassDialogFragment : DialogFragment() {

    private var _binding: FeedbackLiveClassBinding? = null
    /**
     * Throws if read before onCreateView assigns _binding, so setupSurvey and its listeners must
     * only run after inflation.
     */
    val binding: FeedbackLiveClassBinding get() = _binding!!
    /**
     * Held in a field; if the system recreates the fragment it is looked up again from the parent
     * fragment or activity when either implements FeedbackCallback.
     */
    private var callback: FeedbackCallback? = null
    /**
     * Stays empty when no arguments were supplied or the id key is missing, because of orEmpty in
     * onCreate.
     */
    private var surveyId = ""
    /**
     * Null when arguments are absent; setupSurvey then builds an empty question list, and submit
     * reports an empty list.
     */
    private var surveyModels: ArrayList<LiveSurveyResponseModel>? = null

    interface FeedbackCallback {
        fun onFeedbackSubmitted(surveyId: String?, questionModels: ArrayList<LiveClassSurveyQuestionModel>)
    }

    /**
     * Must be called before onCreate to take effect over the parent or activity lookup, which only
     * runs while callback is null.
     */
    fun setCallback(feedbackLiveClassCallback: FeedbackCallback) {
        callback = feedbackLiveClassCallback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A callback set through setCallback wins; otherwise the parent fragment is tried first,
        // then the host activity, and callback stays null if neither implements the interface.
        if (callback == null) {
            callback = parentFragment as? FeedbackCallback ?: activity as? FeedbackCallback
        }
        arguments?.let {
            surveyId = it.getString(SURVEY_ID).orEmpty()
            // API 33 and later use the class-typed overload; older releases fall back to the
            // untyped call.
            surveyModels = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) it.getParcelableArrayList(SURVEY_MODELS, LiveSurveyResponseModel::class.java) else it.getParcelableArrayList(
                SURVEY_MODELS
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // apply returns the window's attributes object, and the let hands it back to the window so
        // the full-size width, height and keyboard mode are applied.
        dialog?.window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        }?.let {
            dialog?.window?.attributes = it
        }

        _binding = FeedbackLiveClassBinding.inflate(inflater, container, false)
        setupSurvey()
        return binding.root
    }

    fun setupSurvey() {
        // A var because an "input" model replaces it; with several input models the last one's
        // texts are kept.
        var ratingTexts = ArrayList<String>()
        val questionList = ArrayList<LiveClassSurveyQuestionModel>()
        surveyModels?.forEachIndexed { _, model ->
            LiveClassSurveyQuestionModel().apply {
                id = model.id
                type = model.type
                required = model.isRequired
                // Type matching ignores case; a rating question starts with answer "0", and its
                // model name becomes the dialog title, with the last rating model's name winning.
                if (type.equals("rating", true)) {
                    answerText = "0"
                    binding.tvSurveyName.text = model.name
                }
                if (type.equals("input", true)) {
                    answerText = ""
                    ratingTexts = model.ratingTexts
                }
            }.let {
                questionList.add(it)
            }
        }

        // Runs on every rating change, whether from the user or not; fromUser and ratingBar are
        // ignored.
        binding.ratingBar.setOnRatingBarChangeListener { ratingBar: RatingBar?, vote: Float, fromUser: Boolean ->
            binding.btnSubmit.isEnabled = vote > AppConstants.RatingValue.ZERO.value
            binding.btnSubmit.alpha = if (vote > AppConstants.RatingValue.ZERO.value) 1f else 0.5f
            // The title and feedback field are only shown when at least three rating texts exist;
            // they are never hidden again once shown.
            if (ratingTexts.size > 2) {
                // At or below RatingValue.TWO picks the first text, exactly THREE or FOUR picks
                // the second, and any other vote picks the third.
                binding.tvRatingTitle.text = if (vote <= AppConstants.RatingValue.TWO.value) {
                    ratingTexts[0]
                } else if (vote == AppConstants.RatingValue.THREE.value || vote == AppConstants.RatingValue.FOUR.value) {
                    ratingTexts[1]
                } else {
                    ratingTexts[2]
                }
                binding.tvRatingTitle.show()
                binding.etRatingFeedback.show()
            }
        }

        binding.btnSubmit.setOnClickListener {
            // Selected rating is saved as AnswerText
            questionList.forEach { questionModel ->
                if (questionModel.type.equals("rating", true)) {
                    // toInt truncates, so a rating of 3.5 is stored as "3".
                    questionModel.answerText = binding.ratingBar.rating.toInt().toString()
                }
                if (questionModel.type.equals("input", true)) {
                    questionModel.answerText = binding.etRatingFeedback.text.toString()
                }
            }
            // With no callback, the answers are dropped but the dialog is still dismissed.
            callback?.onFeedbackSubmitted(surveyId, questionList)
            dismiss()
        }
    }

    companion object {

        private val TAG = FeedbackLiveClassDialogFragment::class.java.simpleName

        private const val SURVEY_ID = "SURVEY_ID"
        private const val SURVEY_MODELS = "SURVEY_MODELS"

        /**
         * The list is stored as parcelables, so LiveSurveyResponseModel must be Parcelable for the
         * Bundle round-trip in onCreate.
         */
        fun newInstance(
            surveyId: String,
            surveyModels: ArrayList<LiveSurveyResponseModel>
        ): FeedbackLiveClassDialogFragment {
            val fragment = FeedbackLiveClassDialogFragment()
            fragment.arguments = Bundle().apply {
                putString(SURVEY_ID, surveyId)
                putParcelableArrayList(SURVEY_MODELS, surveyModels)
            }
            return fragment
        }

        /**
         * Returns the simple class name, for use as the fragment-manager tag when showing this
         * dialog.
         */
        fun getTag(): String {
            return TAG
        }
    }
}
