/*
 * Fetches a test's instructions using the id and token from its intent, shows them as HTML, and
 * reveals Start only when the answer carries a test url. Start launches the web test for a result.
 * Any return from that test, whatever its result code, closes this screen with RESULT_OK. A
 * missing test id closes the screen at once with a toast. The request lives in a
 * CompositeDisposable that is disposed in onDestroy.
 */
package co.valmera.app.ui.student.cms.instructions

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.view.View
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity
import data.DataManager
import databinding.ActivityInstructionsBinding
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * A native test's instructions (PARAM_TEST_ID, with the test platform's access token PARAM_CMS_ACT),
 * fetched through DataManager; Start opens the test's page (CMSWebviewActivity). Coming back from
 * the test closes this screen with RESULT_OK.
 */
class InstructionsActivity : BaseActivity() {

    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var schedulerProvider: SchedulerProvider

    lateinit var binding: ActivityInstructionsBinding
    private val disposables = CompositeDisposable()
    private var testUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInstructionsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Injection must run before dataManager and schedulerProvider are first used by the
        // request below.
        getAppComponent().inject(this)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.instructions)
        // Start stays hidden until an answer brings a url, so it cannot launch with testUrl still
        // null.
        binding.btnStart.visibility = View.GONE
        binding.btnStart.setOnClickListener {
            // testUrl is read at click time and holds the value set by the last answer.
            startActivityForResult(Intent(this, CMSWebviewActivity::class.java).putExtra("PARAM_CMS_URL", testUrl), REQUEST_TEST)
        }
        val testId = intent.getStringExtra("PARAM_TEST_ID")
        if (testId.isNullOrEmpty()) {
            showToast(R.string.error_loading_data)
            finish()
            return
        }
        showLoading()
        // PARAM_CMS_ACT is passed on as is, even when the intent lacks it and it is null.
        disposables.add(dataManager.fetchTestInstructions(testId, intent.getStringExtra("PARAM_CMS_ACT"))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                hideLoading()
                val data = it.data
                supportActionBar?.title = data?.name ?: getString(R.string.instructions)
                // Null instructions render as empty text rather than failing.
                binding.tvInstructions.text = Html.fromHtml(data?.instructions ?: "", Html.FROM_HTML_MODE_COMPACT)
                testUrl = data?.testUrl
                // An empty or null testUrl keeps Start hidden, so the screen shows only the
                // instructions.
                binding.btnStart.visibility = if (testUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
            }, {
                hideLoading()
                // On failure Start stays hidden, leaving only the error and Back.
                showError(R.string.error_loading_data)
            }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so leaving the test page in any way closes this screen too.
        if (requestCode == REQUEST_TEST) {
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Disposing cancels a fetch still running, so its callbacks cannot touch a destroyed
        // activity's views.
        disposables.dispose()
        super.onDestroy()
    }

    companion object {
        private const val REQUEST_TEST = 301
    }
}
