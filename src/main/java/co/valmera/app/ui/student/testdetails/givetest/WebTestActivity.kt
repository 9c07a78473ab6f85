/*
 * Opens the test url from its intent in a WebView with JavaScript on, titled with the parcelled
 * test's name when there is one. FLAG_SECURE is set before any content view, so the window is
 * secure from its first frame. Back and the up arrow both set RESULT_OK, and an empty url finishes
 * the screen with a toast.
 */
package co.valmera.app.ui.student.testdetails.givetest

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import android.webkit.WebViewClient
import co.valmera.app.R
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.ui.base.BaseActivity
import databinding.ActivityWebTestBinding

/**
 * A test given on an outside test provider's page (PARAM_URL), titled with the test's name
 * (PARAM_TEST). Screenshots are blocked while it is open; leaving answers RESULT_OK.
 */
class WebTestActivity : BaseActivity() {

    lateinit var binding: ActivityWebTestBinding

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before setContentView so no frame is ever drawn without the flag.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        binding = ActivityWebTestBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val url = intent.getStringExtra("PARAM_URL")
        if (url.isNullOrEmpty()) {
            showToast(R.string.error_loading_data)
            finish()
            return
        }
        // When PARAM_TEST is missing, the title falls back to the app name.
        val test = intent.getParcelableExtra<TestBaseModel>("PARAM_TEST")
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = test?.testName ?: getString(R.string.app_name)
        binding.webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser.
        binding.webView.webViewClient = WebViewClient()
        binding.webView.loadUrl(url)
    }

    /**
     * Back always leaves the test; the WebView's own history is not walked back.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK)
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
