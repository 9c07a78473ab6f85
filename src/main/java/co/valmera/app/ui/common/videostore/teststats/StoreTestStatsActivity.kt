/*
 * Shows a student's results for one test, either a first and last attempt with a rank change or a
 * single subjective submission, and lets the student reattempt or open solutions. onCreate
 * validates the launch extras, injects the presenter, attaches this view and asks the presenter
 * for the stats. The presenter answers through showStudentTestStats, which hands each attempt to
 * bindFirstAttempt, bindLastAttempt or bindSubjectiveResult. The isSubjectiveTest flag, read once
 * in onCreate, decides which sections stay visible throughout. Finishing a reattempt screen closes
 * this one with RESULT_OK so the caller can refresh.
 */
package co.valmera.app.ui.common.videostore.teststats

import stats.Presenter
import stats.TestStatsView
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.webkit.URLUtil
import co.valmera.app.R
import co.valmera.app.data.model.tests.student.StudentTestStats
import co.valmera.app.data.model.tests.student.StudentTestStatsv2
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.data.model.videostore.course.Label
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.leaderboard.LeaderBoardActivity
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity
import javax.inject.Inject
import sections.SectionsAdapter
import java.util.Locale
import utils.DateUtils2
import utils.ImageLoader
import databinding.ActivityStoreTestStatsBinding
import utils.ViewUtils

class StoreTestStatsActivity : BaseActivity(), TestStatsView, SectionsAdapter.SectionsAdapterListener {

    /**
     * Lateinit and set only by injectDependencies, so nothing may touch it before onCreate reaches
     * that call.
     */
    @Inject
    lateinit var presenter: Presenter<TestStatsView>

    lateinit var binding: ActivityStoreTestStatsBinding
    var courseId: Int? = null
    var contentId : Int? = null
    /**
     * Holds -1 only until initViews overwrites it from PARAM_IS_TEST_NATIVE.
     */
    var testNative: Int? = -1
    var cmsAction: String? = null
    var cmsUrl: String? = null
    var batchTestId: String? = null
    var isSubjectiveTest: Boolean = false


    companion object {
        /**
         * Packs a content model into the extras onCreate reads. It does not put
         * PARAM_IS_TEST_NATIVE, PARAM_CMS_ACT or PARAM_CMS_URL, so with this intent testNative
         * stays -1 and cmsAction and cmsUrl stay null. If emblem is not Parcelable, the safe cast
         * puts null, and bindSubjectiveResult then falls back to its string resources.
         */
        fun createIntent(context: Context, contentBaseModel: ContentBaseModel): Intent {
            return Intent(context, StoreTestStatsActivity::class.java)
                .putExtra("PARAM_COURSE_ID", contentBaseModel.courseId)
                .putExtra("PARAM_BATCH_TEST_ID", contentBaseModel.testId)
                .putExtra("PARAM_CONTENT_ID", contentBaseModel.id)
                .putExtra("PARAM_TEST_NAME", contentBaseModel.name)
                .putExtra("PARAM_NO_OF_ATTEMPTS", contentBaseModel.numberOfAttemptsRemaining)
                .putExtra("IS_SUBJECTIVE_TEST", ViewUtils.intToBoolean(contentBaseModel.typeOfTest))
                .putExtra("PARAM_EMBLEM", contentBaseModel.emblem as? Parcelable)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStoreTestStatsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Only these four keys are required. The test name, the subjective flag and the emblem may
        // be missing, in which case null, false or defaults are used later.
        if (!intent.hasExtra("PARAM_COURSE_ID") || !intent.hasExtra("PARAM_BATCH_TEST_ID")
            || !intent.hasExtra("PARAM_CONTENT_ID") || !intent.hasExtra("PARAM_NO_OF_ATTEMPTS")
        ) {
            showToast(R.string.error_loading_try_again)
            finish()
            // Returning here skips injection, which is why onDestroy checks that presenter was
            // initialized.
            return
        }

        courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
        contentId = intent.getIntExtra("PARAM_CONTENT_ID", -1)

        batchTestId = intent.getStringExtra("PARAM_BATCH_TEST_ID")
        isSubjectiveTest =
            intent.hasExtra("IS_SUBJECTIVE_TEST") && intent.getBooleanExtra(
                "IS_SUBJECTIVE_TEST",
                false
            )
        // Sections are hidden before any data arrives, so a subjective test never flashes
        // objective-only layouts while loading.
        if (isSubjectiveTest) {
            binding.llAttemptsLeft.visibility = View.GONE
            binding.llSections.visibility = View.GONE
            binding.llFirstAttempt.visibility = View.GONE
            binding.llLastAttempt.visibility = View.GONE
        }
        // Injection and attach must come before fetchTestStats, or the lateinit presenter would
        // throw and the callback would have no view.
        injectDependencies()
        initViews()

        // Reads the extras again instead of using the fields. The values match because the fields
        // came from the same keys.
        presenter.fetchTestStats(
            intent.getIntExtra("PARAM_COURSE_ID", -1),
            intent.getStringExtra("PARAM_BATCH_TEST_ID")!!,
            intent.getIntExtra("PARAM_CONTENT_ID", -1)
        )
    }

    fun injectDependencies() {
        getAppComponent().inject(this)
        presenter.onAttach(this)
    }

    fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(intent.getStringExtra("PARAM_TEST_NAME"))
    }

    fun initViews() {
        setupToolbar()
        testNative = intent.getIntExtra("PARAM_IS_TEST_NATIVE", -1)
        cmsAction = intent.getStringExtra("PARAM_CMS_ACT")
        cmsUrl = intent.getStringExtra("PARAM_CMS_URL")

        // The flag read from PARAM_IS_TEST_NATIVE picks the screen. Each branch passes its own
        // request code, and onActivityResult matches both.
        binding.btnReattempt.setOnClickListener {
            if (ViewUtils.intToBoolean(testNative)) {
                startActivityForResult(
                    Intent(this, InstructionsActivity::class.java)
                        .putExtra("PARAM_TEST_ID", batchTestId)
                        .putExtra("PARAM_CMS_ACT", cmsAction), 0b111111111
                )
            } else {
                startActivityForResult(
                    Intent(this, CMSWebviewActivity::class.java)
                        .putExtra("PARAM_CMS_URL", cmsUrl), 0b1000000000
                )
            }
        }
    }

    override fun onSectionsAction() {}

    /**
     * Called by the presenter with the fetched stats. It sets the header, then the attempts
     * controls, then the attempt cards, then the rank change.
     */
    override fun showStudentTestStats(studentTestStats: StudentTestStatsv2) {
        binding.tvTestName.text = intent.getStringExtra("PARAM_TEST_NAME")

        if (DateUtils2.isTextNotEmpty(studentTestStats.resultLabel)) {
            binding.tvResultLabel.visibility = View.VISIBLE
            binding.tvResultLabel.text = studentTestStats.resultLabel
        } else {
            binding.tvResultLabel.visibility = View.GONE
        }


        // Three cases: -1 shows the reattempt button with no count, 0 hides both the button and
        // the count, and any other value shows both. For example, 3 is formatted into the
        // attempts-left string.
        val noOfAttempts = intent.getIntExtra("PARAM_NO_OF_ATTEMPTS", -1)
        // Subjective tests override the label visibility set just above. The label shows only
        // while a first attempt exists and is not yet evaluated, and reattempt is never offered.
        if (isSubjectiveTest) {
            binding.tvResultLabel.text = studentTestStats.resultLabel
            binding.tvResultLabel.visibility =
                ViewUtils.toVisibility(studentTestStats.firstAttempt != null && !(studentTestStats.firstAttempt?.isEvaluated ?: false))
            binding.btnReattempt.visibility = View.GONE
        } else if (noOfAttempts == -1) {
            binding.llAttemptsLeft.visibility = View.GONE
            binding.btnReattempt.visibility = View.VISIBLE
            binding.btnReattempt.setText(R.string.label_reattempt_test)

        } else if (noOfAttempts == 0) {
            binding.btnReattempt.visibility = View.GONE
            binding.llAttemptsLeft.visibility = View.GONE

        } else {
            binding.llAttemptsLeft.visibility = View.VISIBLE
            binding.tvAttemptsLeft.visibility = View.VISIBLE
            binding.tvAttemptsLeft.text =
                String.format(Locale.getDefault(), getString(R.string.you_have_more_attemots_left), noOfAttempts)
            binding.btnReattempt.visibility = View.VISIBLE
            binding.btnReattempt.setText(R.string.label_reattempt_test)

        }

        // A subjective test shows only its first attempt, in the submitted or evaluated layout.
        // The last-attempt card stays hidden below.
        if (studentTestStats.firstAttempt != null) {
            if (isSubjectiveTest) {
                bindSubjectiveResult(studentTestStats.firstAttempt)
            } else {
                bindFirstAttempt(studentTestStats.firstAttempt)
                binding.llFirstAttempt.visibility = View.VISIBLE
            }
        } else {
            binding.llFirstAttempt.visibility = View.GONE
        }

        if (studentTestStats.lastAttempt != null && !isSubjectiveTest) {
            bindLastAttempt(studentTestStats.lastAttempt)
            binding.llLastAttempt.visibility = View.VISIBLE
        } else {
            binding.llLastAttempt.visibility = View.GONE
        }

        try {
            // Runs only when both attempts exist. A rank of 0 on either side returns early,
            // leaving tvRankChange at its layout default. Because this block is last, the return
            // skips nothing else.
            if (studentTestStats.firstAttempt != null && studentTestStats.lastAttempt != null) {
                binding.tvRankLabel.text = getString(R.string.projected_rank)
                if (studentTestStats.firstAttempt?.rank == 0 || studentTestStats.lastAttempt?.rank == 0)
                    return
                binding.tvRankChange.visibility = View.VISIBLE
                // The difference is first rank minus last rank. First 12 and last 8 gives 4 with
                // the up arrow. First 5 and last 8 gives -3, shown as "3" with the down arrow.
                // Equal ranks make the view visible but leave its text and icon unchanged.
                val rankDiff = studentTestStats.firstAttempt!!.rank - studentTestStats.lastAttempt!!.rank
                if (rankDiff > 0) {
                    binding.tvRankChange.text = rankDiff.toString()
                    binding.tvRankChange.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0,
                        R.drawable.ic_arrow_up, 0
                    )
                } else if (rankDiff != 0) {
                    binding.tvRankChange.text = (rankDiff * -1).toString()
                    binding.tvRankChange.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0,
                        R.drawable.ic_arrow_down, 0
                    )
                }
            }
        } catch (e: Exception) {
            // Any exception while binding the rank change hides that view instead of ending the
            // screen.
            binding.tvRankChange.visibility = View.GONE
            e.printStackTrace()
        }

    }

    /**
     * Fills the first-attempt card, the class averages and the sections list. It returns without
     * changes for null.
     */
    fun bindFirstAttempt(attempt: StudentTestStats?) {
        if (attempt == null)
            return

        binding.llFirstAttempt.visibility = View.VISIBLE

        // Null scoredMarks means the student was absent. Otherwise scores use two decimals in the
        // default locale: 45.5 out of 60 shows "45.50" and " /60.00", or "45,50" where a comma is
        // the decimal mark.
        if (attempt.scoredMarks == null) {
            binding.tvFirstScore.text = getString(R.string.absent)
            binding.tvFirstMaxMarks.visibility = View.GONE
            binding.tvFirstGrade.text = "-"
        } else {
            binding.tvFirstScore.text = String.format(Locale.getDefault(), "%.2f", attempt.scoredMarks)
            binding.tvFirstMaxMarks.text = String.format(Locale.getDefault(), " /%.2f", attempt.maxMarks)
            val grade = attempt.studentObtainedGrade
            // A null grade leaves the grade view's existing text. Kotlin's uppercase() without an
            // argument uses the root locale, not the device locale.
            if (grade != null) {
                binding.tvFirstGrade.text = grade.uppercase()
            }
        }

        if (attempt.avgMarks != null) {
            binding.tvAvgMarks.text = String.format(Locale.getDefault(), "%.2f", attempt.avgMarks)
            binding.tvAvgMaxMarks.text = String.format(Locale.getDefault(), " /%.2f", attempt.maxMarks)
        } else {
            binding.tvAvgMarks.text = "-"
            binding.tvAvgMaxMarks.visibility = View.GONE
        }

        if (attempt.studentTimeTaken != null) {
            binding.tvFirstTimeTaken.text = attempt.studentTimeTaken
        }

        if (attempt.avgTimeTaken != null) {
            binding.tvAvgTimeTaken.text = attempt.avgTimeTaken
        }

        // The listener below is set even when the button is hidden, so it only fires once a
        // solution URL is present.
        if (TextUtils.isEmpty(attempt.solutionUrl)) {
            binding.btnFirstSolution.visibility = View.GONE
        } else {
            binding.btnFirstSolution.visibility = View.VISIBLE
        }

        binding.btnFirstSolution.setOnClickListener {
            openCmsUrl(attempt.solutionUrl)
        }

        // The sections list is shown only when it is non-empty. The adapter reports back to this
        // activity through onSectionsAction.
        if (attempt.sectionsList != null && attempt.sectionsList.size > 0) {
            binding.llSections.visibility = View.VISIBLE
            val sectionAdapter = SectionsAdapter(
                this,
                attempt.sectionsList,
                false,
                true,
                this
            )
            binding.rvSections.adapter = sectionAdapter
        } else {
            binding.llSections.visibility = View.GONE
        }
        // A rank of 0 hides the rank row, the same rule showStudentTestStats uses to skip the rank
        // change.
        if (attempt.rank != 0) {
            binding.llFirstRank.visibility = View.VISIBLE
            binding.tvFirstRank.text = attempt.rank.toString()
        } else {
            binding.llFirstRank.visibility = View.GONE
            binding.tvFirstRank.text = "-"
        }
    }

    /**
     * Same steps as bindFirstAttempt for the last-attempt card, without averages or sections.
     */
    fun bindLastAttempt(attempt: StudentTestStats?) {
        if (attempt == null)
            return

        binding.llLastAttempt.visibility = View.VISIBLE

        if (attempt.scoredMarks == null) {
            binding.tvLastScore.text = getString(R.string.absent)
            binding.tvLastMaxMarks.visibility = View.GONE
            binding.tvLastGrade.text = "-"
        } else {
            binding.tvLastScore.text = String.format(Locale.getDefault(), "%.2f", attempt.scoredMarks)
            binding.tvLastMaxMarks.text = String.format(Locale.getDefault(), " /%.2f", attempt.maxMarks)
            val grade = attempt.studentObtainedGrade
            if (grade != null) {
                binding.tvLastGrade.text = grade.uppercase()
            }
        }

        if (attempt.studentTimeTaken != null) {
            binding.tvLastTimeTaken.text = attempt.studentTimeTaken
        }

        if (TextUtils.isEmpty(attempt.solutionUrl)) {
            binding.btnLastSolution.visibility = View.GONE
        } else {
            binding.btnLastSolution.visibility = View.VISIBLE
        }

        binding.btnLastSolution.setOnClickListener {
            openCmsUrl(attempt.solutionUrl)
        }

        if (attempt.rank != 0) {
            binding.llLastRank.visibility = View.VISIBLE
            binding.tvLastRank.text = attempt.rank.toString()
        } else {
            binding.llLastRank.visibility = View.GONE
            binding.tvLastRank.text = "-"
        }

    }

    /**
     * For a subjective test, exactly one of the submitted and evaluated layouts is visible, chosen
     * by isEvaluated.
     */
    fun bindSubjectiveResult(firstAttempt: StudentTestStats?) {
        if (firstAttempt == null)
            return
        binding.layoutSubmitted.root.visibility = ViewUtils.toVisibility(!firstAttempt.isEvaluated)
        binding.layoutEvaluated.root.visibility = ViewUtils.toVisibility(firstAttempt.isEvaluated)

        if (firstAttempt.isEvaluated) {
            //bind isEvaluated data
            if (firstAttempt.scoredMarks == null) {
                binding.layoutEvaluated.tvScore.text = getString(R.string.absent)
                binding.layoutEvaluated.tvMaxMarks.visibility = View.GONE
                binding.layoutEvaluated.tvGrade.text = "-"
            } else {
                binding.layoutEvaluated.tvScore.text = String.format(Locale.getDefault(), "%.2f", firstAttempt.scoredMarks)
                binding.layoutEvaluated.tvMaxMarks.text = String.format(Locale.getDefault(), " /%.2f", firstAttempt.maxMarks)
                val grade = firstAttempt.studentObtainedGrade
                if (grade != null) {
                    binding.layoutEvaluated.tvGrade.text = grade.uppercase(Locale.getDefault())
                }
            }

            // The highest score uses "/%.2f" without the leading space the student's own max marks
            // get.
            if (firstAttempt.maxScoredMarks == null) {
                binding.layoutEvaluated.tvHighestMaxMarks.visibility = View.GONE
                binding.layoutEvaluated.tvHighestScore.text = "-"
            } else {
                binding.layoutEvaluated.tvHighestScore.text = String.format(Locale.getDefault(), "%.2f", firstAttempt.maxScoredMarks)
                binding.layoutEvaluated.tvHighestMaxMarks.text = String.format(Locale.getDefault(), "/%.2f", firstAttempt.maxMarks)
            }

            // Rank 0 hides the rank row. No rank text is set here.
            binding.layoutEvaluated.llRank.visibility = ViewUtils.toVisibility((firstAttempt.rank != 0))

            binding.layoutEvaluated.btnViewSolution.setOnClickListener {
                openCmsUrl(firstAttempt.solutionUrl)
            }

            // Opens the leaderboard with the course and content ids kept from onCreate. Either id
            // is -1 if its extra was missing.
            binding.layoutEvaluated.btnLeaderboard.setOnClickListener {
                startActivity(
                    Intent(this, LeaderBoardActivity::class.java)
                        .putExtra("PARAM_TYPE", "TYPE_SUBJECTIVE")
                        .putExtra("IS_SUBJECTIVE_TEST", isSubjectiveTest)
                        .putExtra("PARAM_COURSE_ID", courseId)
                        .putExtra("PARAM_CONTENT_ID", contentId)
                )
            }
        } else {
            // Read as Label. Each text falls back to its resource on its own, so an emblem with a
            // header but no subText still shows the submitted-on string built from submissionTime.
            val emblem = intent.getParcelableExtra<Label>("PARAM_EMBLEM")
            // The icon loads only for a present emblem with a URL that URLUtil accepts. Otherwise
            // the view keeps its layout image.
            if (emblem != null && URLUtil.isValidUrl(emblem.iconUrl))
                ImageLoader.loadImage(binding.layoutSubmitted.ivEmblem, emblem.iconUrl)
            binding.layoutSubmitted.tvHeader.text = emblem?.header ?: getString(R.string.answers_submitted)
            binding.layoutSubmitted.tvSubHeader.text = emblem?.subHeader ?: getString(R.string.your_answers_for_this_test_have_been_submitted_successfully)
            binding.layoutSubmitted.tvSubText.text = emblem?.subText ?: getString(R.string.submitted_on_date, firstAttempt.submissionTime)
        }
    }

    /**
     * Every solution button routes through here to the web view screen, passing the URL as is.
     */
    fun openCmsUrl(url: String) {
        startActivity(Intent(this, CMSWebviewActivity::class.java).putExtra("PARAM_CMS_URL", url))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        println(requestCode)
        super.onActivityResult(requestCode, resultCode, data)
        // A return from either reattempt launch ends this screen with RESULT_OK, whatever the
        // child's resultCode. Any other request code sets RESULT_CANCELED and keeps the screen
        // open.
        if (requestCode == 0b111111111 || requestCode == 0b1000000000) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            setResult(Activity.RESULT_CANCELED)
        }

    }

    override fun onDestroy() {
        // The guard covers the early finish in onCreate, where the presenter was never injected.
        if (this::presenter.isInitialized) {
            presenter.onDetach()
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
