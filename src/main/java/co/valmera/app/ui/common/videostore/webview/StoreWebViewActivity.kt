/*
 * Hosts one StoreCommonWebViewFragment built from the intent's url and secure flag, and decides
 * where Back goes. The fragment is added only on first creation; after a recreation the fragment
 * manager restores it. The fragment getter looks it up by container id on each use.
 */
package co.valmera.app.ui.common.videostore.webview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import utils.AppConstants

/**
 * A store web page (course overview, content, tests) in StoreCommonWebViewFragment. Back goes to
 * the page when it took Back over, else back in its history, else closes.
 */
class StoreWebViewActivity : BaseActivity() {

    /**
     * Null before the page is added, or when the container holds a fragment of another type.
     */
    private val fragment get() = supportFragmentManager.findFragmentById(R.id.fragment_container) as? StoreCommonWebViewFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_web_view)
        if (savedInstanceState == null) {
            // A missing url becomes an empty string, and a missing secure flag defaults to YES.
            val page = StoreCommonWebViewFragment.newInstance(intent.getStringExtra(PARAM_URL) ?: "",
                intent.getIntExtra(PARAM_ENABLE_SECURE, AppConstants.YesNo.YES.value))
            // commitNow lets the fragment getter find the page straight away, before any Back
            // press.
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, page).commitNow()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val page = fragment
        when {
            // Without a page, or with a file chooser pending, Back takes the default handling.
            page == null || page.hasPendingFileChooser() -> super.onBackPressed()
            // Reads the activity-scoped StoreWebViewViewModel, whose flag is changed through
            // setBackHandledByWeb.
            ViewModelProvider(this, vmFactory)[StoreWebViewViewModel::class.java].isBackHandledByWeb -> page.onBackPressedInWebView()
            page.canGoBackInWebView() -> page.goBackInWebView()
            else -> super.onBackPressed()
        }
    }

    companion object {
        const val PARAM_URL = "PARAM_URL"
        const val PARAM_ENABLE_SECURE = "PARAM_ENABLE_SECURE"

        fun createIntent(context: Context, url: String?, enableSecure: Int = AppConstants.YesNo.YES.value): Intent =
            Intent(context, StoreWebViewActivity::class.java).putExtra(PARAM_URL, url).putExtra(PARAM_ENABLE_SECURE, enableSecure)
    }
}
