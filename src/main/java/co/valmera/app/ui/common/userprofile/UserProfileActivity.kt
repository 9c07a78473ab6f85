/*
 * onCreate reads the user id and closes at once when it is missing. It then observes the view
 * model's profile and only then calls fetchProfile, so the loading state reaches the observer.
 * Each Resource sets the spinner and, on success, fills the name, contacts, picture and section
 * list.
 */
package co.valmera.app.ui.common.userprofile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import common.Status
import databinding.ActivityUserProfileBinding
import utils.ImageLoader

/**
 * Another user's profile (EXTRA_USER_ID, a user id as text; EXTRA_OPENED_BATCH_CODE when opened
 * from a batch): picture, name, contacts and the sections of their profile, as the server gives them.
 */
class UserProfileActivity : BaseActivity() {

    private lateinit var binding: ActivityUserProfileBinding
    private lateinit var viewModel: UserProfileViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUserProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.label_profile)
        val userId = intent.getStringExtra(EXTRA_USER_ID)
        // A missing or empty id closes the screen without any request.
        if (userId.isNullOrEmpty()) {
            finish()
            return
        }
        // The provider keeps the view model across recreation, so the last Resource is delivered
        // again and fetchProfile runs once more.
        viewModel = ViewModelProvider(this, vmFactory).get(UserProfileViewModel::class.java)
        viewModel.profile.observe(this) {
            // The spinner shows only while loading; success and error both hide it.
            binding.progressBar.visibility = if (it.status == Status.LOADING) View.VISIBLE else View.GONE
            when (it.status) {
                Status.SUCCESS -> it.data?.data?.let { profile ->
                    val user = profile.metaData
                    binding.tvName.text = user.name
                    // Null or empty contacts are dropped, so a user with only a mobile shows one
                    // line, and one with neither shows empty text.
                    binding.tvContact.text = listOfNotNull(user.mobile, user.email).filter { c -> c.isNotEmpty() }.joinToString("\n")
                    ImageLoader.loadProfileImage(binding.ivUserImage, user.imageUrl, user.name)
                    // Tabs are sorted by order and labelled with tabNameToShow, falling back to
                    // tabName; a tab with neither is left out.
                    binding.tvSections.text = profile.tabs.sortedBy { tab -> tab.order }
                        .mapNotNull { tab -> tab.tabNameToShow ?: tab.tabName }.joinToString("\n")
                }
                // Any failure shows the same generic message, not the server's error.
                Status.ERROR -> showError(getString(R.string.some_error))
                else -> {}
            }
        }
        viewModel.fetchProfile(userId, intent.getStringExtra(EXTRA_OPENED_BATCH_CODE))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val EXTRA_USER_ID = "EXTRA_USER_ID"
        const val EXTRA_OPENED_BATCH_CODE = "EXTRA_OPENED_BATCH_CODE"

        /**
         * JvmStatic lets Java call this on the class. The intent has no batch code, so
         * fetchProfile gets null for it.
         */
        @JvmStatic
        fun createIntent(context: Context, userId: String): Intent =
            Intent(context, UserProfileActivity::class.java).putExtra(EXTRA_USER_ID, userId)
    }
}
