/*
 * Lets the user choose recipients, enter a title and a message, and send a course recommendation
 * through the injected presenter. onCreate inflates the binding, injects and attaches the
 * presenter, then initViews reads the extras built by createIntent and wires the listeners.
 * Recipients come back from RecommendReceiptActivity under request code 169 and are stored in the
 * adapter's list. That same list is shown in the horizontal row and handed to the presenter on
 * submit. A counter tracks the message length against a 200-character limit.
 */
package co.valmera.app.ui.common.videostore.recommendCourse

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.MenuItem
import androidx.appcompat.app.ActionBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt.RecommendReceiptActivity
import databinding.ActivityRecommendCourseBinding
import xc.MvpPresenter
import xc.MvpView
import javax.inject.Inject

class RecommendCourseActivity : BaseActivity(), RecommendUsersAdapter.DeleteItemListener, MvpView {
    private var adapter: RecommendUsersAdapter? = null
    /**
     * Never reassigned in this class, so an empty message resets the counter's progress to 0.
     */
    private var progress = 0
    /**
     * -1 means no course id and matches the default used by getIntExtra in initViews.
     */
    private var courseId: Int = -1
    private var recommendTitle: String? = null
    private var recommendMessage: String? = null

    @Inject
    lateinit var presenter: MvpPresenter<MvpView>

    private lateinit var binding: ActivityRecommendCourseBinding

    companion object {
        /**
         * Keys must match the ones read in initViews; a null or empty recommendTitle or
         * recommendMessage simply leaves that input blank.
         */
        fun createIntent(context: Context, courseId: Int, title: String, recommendTitle: String?, recommendMessage: String?): Intent {
            return Intent(context, RecommendCourseActivity::class.java)
                .putExtra("EXTRA_COURSE_ID", courseId)
                .putExtra("EXTRA_TITLE", title)
                .putExtra("EXTRA_RECOMMEND_TITLE", recommendTitle)
                .putExtra("EXTRA_RECOMMEND_MESSAGE", recommendMessage)
        }
    }

    /**
     * The presenter is lateinit, so this must run before initViews, whose submit listener calls
     * it.
     */
    private fun injectDependencies() {
        getAppComponent()?.inject(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        val ab: ActionBar? = supportActionBar
        ab?.setTitle(R.string.label_recommend_course)
        ab?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Needs the binding inflated and the presenter injected first, which onCreate does in that
     * order.
     */
    private fun initViews() {
        setupToolbar()
        courseId = intent.getIntExtra("EXTRA_COURSE_ID", -1)
        recommendTitle = intent.getStringExtra("EXTRA_RECOMMEND_TITLE")
        recommendMessage = intent.getStringExtra("EXTRA_RECOMMEND_MESSAGE")
        // Prefill previously entered title and message
        if (!TextUtils.isEmpty(recommendTitle)) {
            binding.titleInput.setText(recommendTitle)
        }
        if (!TextUtils.isEmpty(recommendMessage)) {
            binding.messageInput.setText(recommendMessage)
            // The watcher is registered further down, so this setText does not trigger it; the
            // counter is updated by hand instead.
            recommendMessage?.let { updateCharCounter(it) }
        }

        // The adapter starts with an empty list that the activity keeps reading through
        // adapter.receipients as the current selection.
        adapter = RecommendUsersAdapter(this, ArrayList(), true, this)
        binding.recipientsList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.recipientsList.adapter = adapter
        binding.messageInput.movementMethod = ScrollingMovementMethod()

        binding.selectRecipients.setOnClickListener {
            adapter?.receipients?.let { list ->
                val intent = RecommendReceiptActivity.createIntent(this, courseId, getString(R.string.select_recipients), 1, list)
                if (intent != null) {
                    // 169 must equal the request code checked in onActivityResult.
                    startActivityForResult(intent, 169)
                }
            }
        }
        binding.messageInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                updateCharCounter(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        binding.showRemoveCheck.setOnCheckedChangeListener { _, _ ->
        }

        // Checks run in order: at least one recipient, then a non-empty title, then a non-empty
        // message. The first failure shows its message and nothing is sent; the checkbox state
        // goes along as the fourth argument.
        binding.submitButton.setOnClickListener {
            adapter?.receipients?.let { list ->
                if (list.size > 0) {
                    if (binding.titleInput.text.toString().isNotEmpty()) {
                        if (binding.messageInput.text.toString().isNotEmpty()) {
                            presenter.sendRecommendation(
                                courseId,
                                binding.titleInput.text.toString(),
                                binding.messageInput.text.toString(),
                                binding.showRemoveCheck.isChecked,
                                list
                            )
                        } else showMessage(getString(R.string.please_input_text))
                    } else showMessage(getString(R.string.please_input_title))
                } else showMessage(getString(R.string.please_select_atleast_one_recipient))
            }
        }
    }

    /**
     * Example: "hello" sets the text to "5", max to 200 and progress to 5. Text of 201 or more
     * characters only shows the warning, so the counter keeps its last value. Empty text shows
     * "0".
     */
    fun updateCharCounter(s: String) {
        if (TextUtils.isEmpty(s)) {
            binding.charCounter.progress = progress
            binding.charCounter.setText("0")
            return
        }
        // The message is limited to 200 characters
        if (s.length < 201) {
            binding.charCounter.setText(s.length.toString())
            binding.charCounter.max = 200
            binding.charCounter.setProgress(s.length)
        } else {
            showMessage(getString(R.string.max_char_limit_reached))
        }
    }

    override fun goBack() = onBackPressed()

    /**
     * Shows the error and then leaves the screen.
     */
    override fun onError3(errorMessage: String) {
        showMessage(errorMessage)
        onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the picker is handled; a cancelled one leaves the
        // recipients unchanged.
        if (requestCode == 169 && resultCode == Activity.RESULT_OK) {
            data?.let {
                // A missing extra becomes null and falls through to the "select at least one
                // recipient" message.
                val list = it.getSerializableExtra("extra_selected_items") as ArrayList<RecommendUser>?
                if (!list.isNullOrEmpty()) {
                    // Refills the adapter's existing list in place, so later reads of
                    // adapter.receipients see the new selection.
                    adapter?.replaceRecipients(list)
                } else showMessage(getString(R.string.please_select_atleast_one_recipient))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecommendCourseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        injectDependencies()
        initViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves the same as back.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
