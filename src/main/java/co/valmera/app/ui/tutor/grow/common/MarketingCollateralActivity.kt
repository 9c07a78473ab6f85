/*
 * Opens the marketing posters screen for users with premium access. onCreate builds the view model
 * from the shared factory, sets up the toolbar, then checks premium access. It places a
 * MarketingPostersFragment for the category number read from the intent. Both the back button and
 * the toolbar's up arrow close the activity.
 */
package co.valmera.app.ui.tutor.grow.common

import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import databinding.MarketingCollateralBinding

class MarketingCollateralActivity : BaseActivity() {

    lateinit var viewModel: CollateralViewModel

    lateinit var binding: MarketingCollateralBinding

    private var fragmentTransaction: FragmentTransaction? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MarketingCollateralBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupViewModel()
        setupToolbar()
        addPostersFragment()
    }

    private fun setupViewModel() {
        viewModel = ViewModelProvider(this, vmFactory).get(CollateralViewModel::class.java)
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)

        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun addPostersFragment() {
        // Without premium access a message is shown and the activity is asked to finish.
        if(!viewModel.hasPremiumAccess()){
            showToast(R.string.premium_only_access)
            finish()
        }

        val categoryInfo = try {
            // The category arrives as a string: "12" gives 12, while a missing extra or a value
            // like "abc" (whose toInt throws NumberFormatException) gives -1.
            intent.getStringExtra("PARAM_CATEGORY_INFO")?.toInt() ?: -1
        } catch (ex: Exception) {
            -1
        }

        fragmentTransaction = supportFragmentManager.beginTransaction()
        // The fragment is added to the back stack under the same tag it is placed with.
        fragmentTransaction?.replace(R.id.frame_layout, MarketingPostersFragment.newInstance(categoryInfo), "PostersFragment")?.addToBackStack("PostersFragment")
        fragmentTransaction?.commit()

    }

    override fun onBackPressed() {
        // super pops the single back-stack entry added above; finish then closes the activity so
        // no empty frame is left showing.
        super.onBackPressed()
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object
}
