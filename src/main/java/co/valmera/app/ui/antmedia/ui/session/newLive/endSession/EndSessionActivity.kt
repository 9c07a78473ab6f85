/*
 * Shows the screen a user sees after a live session ends. onCreate first copies the launch extras
 * into EndSessionViewModel, then picks the status text and button labels, then attaches observers.
 * The rendering step reads values that the extras step fills in, so this order matters. The
 * buttons either rejoin through a deeplink, close the screen, or open course details. When the
 * view model's survey fetch succeeds, a feedback dialog appears, and the dialog's callback sends
 * the answers back to the view model for submission.
 */
package co.valmera.app.ui.antmedia.ui.session.newLive.endSession

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.liveClasses.LiveClassSurveyQuestionModel
import co.valmera.app.ui.base.BaseActivity
import com.bumptech.glide.Glide
import timber.log.Timber
import javax.inject.Inject
import data.DataManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import viewmodel.EndSessionViewModel
import common.ApiError
import common.Status
import utils.AppLogger
import utils.DeeplinkNavigator
import databinding.ActivityEndSessionBinding
import toast.AnimatedToast
import utils.ViewUtils

class EndSessionActivity : BaseActivity(), FeedbackLiveClassDialogFragment.FeedbackCallback {

    private lateinit var mEndSessionViewModel: EndSessionViewModel

    private lateinit var binding: ActivityEndSessionBinding
    /**
     * Only ever assigned from a boolean extra with a false default, so it holds true or false; it
     * is compared with == true below.
     */
    private var isTrialClass: Boolean? = false
    @Inject
    lateinit var dataManager: DataManager
    var isCoursePurchased: Boolean = false

    companion object {
        /**
         * Packs every argument under a string key. readIntentExtras, onCourseDetailsClick and
         * navigateAfterEnd read these keys back, so any key renamed here must be renamed there
         * too.
         */
        fun createIntent(
            context: Context, sessionName: String,
            isTutor: Boolean,
            isNewServicesEnabled: Boolean,
            isTutorEnd: Boolean,
            studentCount: String?,
            liveSessionId: Int,
            whoCalledMe: String?,
            agora: Int?,
            paramList: String?,
            screenType: String?,
            entityType: String?,
            appLogoUrl: String?,
            isTrialClass: Boolean?,
            trialCourseName: String?,
            description: String,
            imageUrl: String,
            isCoursePurchased : Boolean,
            baseCourseId : Int?
        ): Intent {
            val intent = Intent(context, EndSessionActivity::class.java).apply {
                putExtra("PARAM_TITLE", sessionName)
                putExtra("PARAM_IS_TUTOR", isTutor)
                putExtra("PARAM_IS_NEW_SERVICES_ENABLED", isNewServicesEnabled)
                putExtra("PARAM_IS_TUTOR_END", isTutorEnd)
                putExtra("PARAM_IS_STUDENT_COUNT", studentCount)
                putExtra("LIVE_SESSION_ID", liveSessionId)
                putExtra("PARAM_WHO_CALLED_ME", whoCalledMe)
                // agora and baseCourseId are nullable Ints; a null value reads back through
                // getIntExtra as its default of -1.
                putExtra("PARAM_IS_AGORA", agora)
                putExtra("PARAM_LIST", paramList)
                putExtra("PARAM_SCREEN_TYPE", screenType)
                putExtra("PARAM_ENTITY_TYPE", entityType)
                putExtra("PARAM_APP_LOGO_URL", appLogoUrl)
                putExtra("PARAM_IS_TRIAL_CLASS", isTrialClass)
                putExtra("PARAM_IS_TRIAL_COURSE_NAME", trialCourseName)
                putExtra("PARAM_IS_TRIAL_COURSE_DEC", description)
                putExtra("PARAM_IS_TRIAL_COURSE_URL", imageUrl)
                putExtra("PARAM_IS_COURSE_PURCHASED", isCoursePurchased)
                putExtra("PARAM_COURSE_ID", baseCourseId)
            }
            return intent
        }
    }

    private fun onExitClick(view: View) {

        // The primary button has this label only in the "user left the session" branch of
        // renderSessionState, so only that case rejoins. Tutors get go_to_overview instead, and
        // the educator-ended case gets exit, so both of those just finish.
        if (binding.btnPrimary.text == getString(R.string.rejoin_live_session)) {
            navigateAfterEnd()
        } else {
            finish()
        }

    }

    private fun onBackClick(view: View) {
         finish()
    }

    private fun onDismissClick(view: View) {
        finish()
    }

    private fun onCourseDetailsClick(view: View) {
        // A missing or null course id reads back as -1, and then the click does nothing and the
        // screen stays open.
        val courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
        if (courseId != -1) {
            val defaultDeeplinkModel = DeeplinkModel()
            defaultDeeplinkModel.screen = "COURSE_DETAILS"
            defaultDeeplinkModel.paramOne = "$courseId"
            defaultDeeplinkModel.paramFive = "1"
            DeeplinkNavigator.open(this, defaultDeeplinkModel, null)
            finish()
        }
    }

    private fun readIntentExtras() {
        // Extras read through extras?.getX and through getXExtra both fall back to defaults when
        // absent: an empty string, false, 0 for the session id, and -1 for agora.
        mEndSessionViewModel.sessionName = intent.extras?.getString("PARAM_TITLE") ?: ""
        mEndSessionViewModel.isNewServicesEnabled = intent.extras?.getBoolean("PARAM_IS_NEW_SERVICES_ENABLED")?: false
        mEndSessionViewModel.studentCount = intent.extras?.getString("PARAM_IS_STUDENT_COUNT")?: ""
        mEndSessionViewModel.isTutor = intent.getBooleanExtra("PARAM_IS_TUTOR", false)
        mEndSessionViewModel.isTutorEnd = intent.getBooleanExtra("PARAM_IS_TUTOR_END", false)
        mEndSessionViewModel.liveSessionId = intent.extras?.getInt("LIVE_SESSION_ID")?: 0
        mEndSessionViewModel.whoCalledMe = intent.getStringExtra("PARAM_WHO_CALLED_ME") ?: ""
        mEndSessionViewModel.agora = intent.getIntExtra("PARAM_IS_AGORA", -1)
        mEndSessionViewModel.screenType = intent.getStringExtra("PARAM_SCREEN_TYPE") ?: ""
        mEndSessionViewModel.entityType = intent.getStringExtra("PARAM_ENTITY_TYPE") ?: ""
        mEndSessionViewModel.appLogoUrl = intent.getStringExtra("PARAM_APP_LOGO_URL") ?: ""

        mEndSessionViewModel.trialCourseUrl = intent.getStringExtra("PARAM_IS_TRIAL_COURSE_URL") ?: ""
        mEndSessionViewModel.trialCourseDescription = intent.getStringExtra("PARAM_IS_TRIAL_COURSE_DEC") ?: ""
        mEndSessionViewModel.trialCourseName = intent.getStringExtra("PARAM_IS_TRIAL_COURSE_NAME") ?: ""

        // These two flags are kept on the activity rather than the view model, and only
        // renderSessionState uses them, to decide on the buy-course card.
        isTrialClass = intent.getBooleanExtra("PARAM_IS_TRIAL_CLASS", false)
        isCoursePurchased = intent.getBooleanExtra("PARAM_IS_COURSE_PURCHASED", false)

    }

    private fun navigateAfterEnd() {

        // Both branches build a deeplink from view model values and add the batch name as an
        // extra. If buildIntent returns null, nothing is started, but finish on the last line
        // still closes this screen.
        if (mEndSessionViewModel.isBatch) {
            val list: String = intent.getStringExtra("PARAM_LIST").toString()
            val defaultDeeplinkModel = DeeplinkModel()
            defaultDeeplinkModel.paramList = list
            defaultDeeplinkModel.screen = mEndSessionViewModel.screenName
            DeeplinkNavigator.buildIntent(this, defaultDeeplinkModel)
                ?.putExtra("PARAM_BATCH_NAME", mEndSessionViewModel.batchName)
                ?.let { startActivity(it) }
        } else {
            val model = DeeplinkModel().apply {
                screen = mEndSessionViewModel.screenName
                // For the OPEN_VIDU_SCHEDULED screen the session id goes into paramTwo; every
                // other screen receives it in paramOne. The course id always goes into paramSix.
                if (mEndSessionViewModel.screenName == "OPEN_VIDU_SCHEDULED") {
                    paramTwo = "${mEndSessionViewModel.sessionId}"
                } else {
                    paramOne = "${mEndSessionViewModel.sessionId}"
                }
                paramSix = "${mEndSessionViewModel.courseId}"
            }
            DeeplinkNavigator.buildIntent(this, model)
                ?.putExtra("PARAM_BATCH_NAME", mEndSessionViewModel.batchName)
                ?.let { startActivity(it) }
        }
        finish()

    }

    private fun renderSessionState() {
        // Header data shared by every state
        binding.tvTitle.text = mEndSessionViewModel.batchName
        binding.ivAppLogo.let { imageView ->
            Glide.with(this)
                .load(mEndSessionViewModel.appLogoUrl)
                .into(imageView)
        }

        AppLogger.d("@@LiveSessionActivity", "mEndSessionViewModel.studentCount: ${mEndSessionViewModel.studentCount}")
        // This toIntOrNull() runs even when logging is off, and logs null for a value that does
        // not parse.
        AppLogger.d("@@LiveSessionActivity", "mEndSessionViewModel.studentCount.toInt(): ${mEndSessionViewModel.studentCount.toIntOrNull()}")

        // Branches are tested in order, so both tutor cases win before isEducatorEnded is checked;
        // that branch and the "left" branch apply only to non-tutors. For example, a tutor with
        // studentCount "3" takes the second branch, and a tutor with "" takes the first.
        when {
            // studentCount is a String parsed with toIntOrNull(), so an empty value (the default
            // when the extra is missing) or a non-numeric value is treated as no students.
            mEndSessionViewModel.isTutor && (mEndSessionViewModel.studentCount.toIntOrNull() ?: 0) <= 0 -> {
                binding.tvMessage.text =
                    getString(R.string.video_recording_will_not_be_available)

                binding.tvStatus.text = getString(R.string.you_ended_the_session)

            }

            mEndSessionViewModel.isTutor && (mEndSessionViewModel.studentCount.toIntOrNull() ?: 0) >= 1 -> {
                // For batch screen types the message text is left as the layout sets it.
                if(!mEndSessionViewModel.screenType.contains("BATCH")) {
                    binding.tvMessage.text = getString(R.string.more_then_one_studnet)
                    ViewUtils.show(binding.tvMessage)
                }

                binding.tvStatus.text = getString(R.string.you_ended_the_session)
            }
            mEndSessionViewModel.isEducatorEnded -> {
                // Educator ended the session
                binding.tvMessage.text = getString(R.string.recordings_will_be_available_soon)

                binding.tvStatus.text = getString(R.string.educator_has_ended_the_session)

                // The exit link is hidden here and the primary button reads exit, which
                // onExitClick treats as a plain finish.
                ViewUtils.hide(binding.tvExit)
                binding.btnPrimary.text = getString(R.string.exit)
            }
            else -> {
                // User left the session
                ViewUtils.hide(binding.tvMessage)
                binding.tvStatus.text = getString(R.string.you_left_the_session)
                ViewUtils.show(binding.tvExit)

                binding.btnPrimary.text = getString(R.string.rejoin_live_session)
            }
        }

        // This runs after the when block, so it overrides whatever label a tutor branch left on
        // the primary button.
        if (mEndSessionViewModel.isTutor) {
            binding.btnPrimary.text = getString(R.string.go_to_overview)
        }
        // The listener is attached after the label is final, because onExitClick chooses its
        // action by comparing the label text at click time.
        binding.btnPrimary.setOnClickListener(::onExitClick)

        // The buy-course card is shown only to a non-tutor in a trial class who has not bought the
        // course; otherwise it keeps its layout visibility.
        if (isTrialClass == true && (!mEndSessionViewModel.isTutor && !isCoursePurchased)) {
            ViewUtils.show(binding.cvBuyCourses)
        }

        binding.tvExit.setOnClickListener(::onBackClick)
        binding.btnDismiss.setOnClickListener(::onDismissClick)
        binding.btnCourseDetails.setOnClickListener(::onCourseDetailsClick)
    }

    private fun setUpDataObservers() {
        binding.tvSessionName.text = mEndSessionViewModel.sessionName
        binding.tvSessionDescription.text = mEndSessionViewModel.sessionDescription
        binding.ivCourseImage.let { imageView ->
            Glide.with(this)
                .load(mEndSessionViewModel.courseImageUrl)
                .placeholder(R.drawable.ic_default_placeholder_course)
                .into(imageView)
        }

        // A survey is fetched only when the organization setting is enabled and the view model's
        // shouldShowSurvey also agrees.
        if (ViewUtils.isEnabled(mEndSessionViewModel.organizationDetails?.liveClassSurveyEnabled)) {
            if (mEndSessionViewModel.shouldShowSurvey()) {
                // Fetch the survey shortly after the screen appears
                lifecycleScope.launch {
                    // Because this coroutine runs in lifecycleScope, the wait and the fetch are
                    // cancelled if the activity is destroyed within the 300 ms delay.
                    delay(300)
                    mEndSessionViewModel.fetchLiveClassSurvey()
                }
            }
        }

        // Observing with the activity as lifecycle owner delivers updates only while it is at
        // least started and removes the observer on destroy.
        mEndSessionViewModel.surveyLiveData.observe(this@EndSessionActivity) { resource ->
            when (resource.status) {
                Status.LOADING -> showLoading()
                Status.SUCCESS -> {
                    hideLoading()
                    // The dialog appears only when both the data and its question list are
                    // non-null; otherwise success just hides the loader.
                    resource.data?.let { surveyData ->
                        surveyData.surveyDataList?.let {
                            FeedbackLiveClassDialogFragment.newInstance(surveyData.surveyId, it)
                                .also { fragment ->
                                    fragment.show(
                                        this@EndSessionActivity.supportFragmentManager,
                                        FeedbackLiveClassDialogFragment.getTag()
                                    )
                                    // The callback is set after show; the dialog reports answers
                                    // through onFeedbackSubmitted on this activity.
                                    fragment.setCallback(this@EndSessionActivity)
                                }
                        }
                    }
                }
                Status.ERROR -> hideLoading()
                else -> Unit
            }
        }

        mEndSessionViewModel.feedbackLiveData.observe(this@EndSessionActivity) { resource ->
            when (resource.status) {
                Status.LOADING -> showLoading()
                Status.SUCCESS -> {
                    hideLoading()
                    AnimatedToast(
                        this@EndSessionActivity,
                        1,
                        getString(R.string.thank_you_for_your_feedback),
                        true,
                        R.raw.successful_check_animation
                    ).show()
                }
                Status.ERROR -> {
                    hideLoading()
                    (resource.error as? ApiError)?.retrofitException?.errorMessage?.let { showToast(it) }
                }
                else -> Unit
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Each time this screen is created, every planted Timber tree is removed and replaced with
        // a single DebugTree.
        Timber.uprootAll()
        Timber.plant(Timber.DebugTree())

        // A window feature must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays, and
        // KEEP_SCREEN_ON stops the device from sleeping while the screen is shown.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        super.onCreate(savedInstanceState)
        binding = ActivityEndSessionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        mEndSessionViewModel =
            ViewModelProvider(this, vmFactory).get(EndSessionViewModel::class.java)

        // Extras must be read before rendering, because renderSessionState and setUpDataObservers
        // both read the view model fields filled here.
        readIntentExtras()
        renderSessionState()
        setUpDataObservers()

    }

    /**
     * Hands the dialog's answers to the view model; the outcome returns through feedbackLiveData,
     * which shows the thank-you toast or an error message.
     */
    override fun onFeedbackSubmitted(surveyId: String?, questionModelList: ArrayList<LiveClassSurveyQuestionModel>) {
        mEndSessionViewModel.submitSurveyResponse(surveyId, questionModelList)
    }
}
