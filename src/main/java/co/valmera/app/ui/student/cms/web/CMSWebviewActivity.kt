/*
 * Loads one url from the intent in a WebView with JavaScript and DOM storage on, and shows a
 * progress bar between each page start and finish. Back, from the system key or the toolbar's up
 * arrow, sets RESULT_OK before leaving. An empty url closes the screen at once with a toast and
 * sets no result.
 */
package co.valmera.app.ui.student.cms.web

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import databinding.ActivityWebTestBinding

/**
 * A test (or its solutions) on the test platform's web pages: loads PARAM_CMS_URL. Leaving the page
 * answers RESULT_OK, so the screen that opened it refreshes the test's state.
 */
class CMSWebviewActivity : BaseActivity() {

    lateinit var binding: ActivityWebTestBinding

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebTestBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val url = intent.getStringExtra("PARAM_CMS_URL")
        // This check comes before any toolbar or WebView setup, so a bad intent never builds the
        // page.
        if (url.isNullOrEmpty()) {
            showToast(R.string.error_loading_data)
            finish()
            return
        }
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.app_name)
        binding.webView.settings.javaScriptEnabled = true
        // DOM storage lets the page keep data in localStorage, which JavaScript pages often rely
        // on.
        binding.webView.settings.domStorageEnabled = true
        // A custom client keeps navigation inside this WebView and drives the progress bar; each
        // page start and finish, redirects included, toggles it.
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                binding.progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                binding.progressBar.visibility = View.GONE
            }
        }
        binding.webView.loadUrl(url)
    }

    /**
     * Back always leaves the activity; it does not step back through the WebView's history.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK)
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow goes through onBackPressed, so it sets the same result as the system
            // Back.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
