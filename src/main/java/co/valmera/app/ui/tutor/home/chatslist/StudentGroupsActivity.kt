/*
 * Shows a toolbar screen titled as student groups and hosts a ChatsListFragment in its frame
 * layout. The toolbar's up arrow acts as the back button.
 */
package co.valmera.app.ui.tutor.home.chatslist

import android.os.Bundle
import android.view.MenuItem
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import databinding.ActivityStudentGroupsBinding

class StudentGroupsActivity : BaseActivity(), ChatsListFragment.ChatsListFragmentListener {

    lateinit var binding: ActivityStudentGroupsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStudentGroupsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()

        // Added only on the first create; after recreation the restored fragment is reused.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.frameLayout, ChatsListFragment.newInstanceWithType(true, 2))
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up button arrives as android.R.id.home and is sent to the ordinary back handling
        // rather than parent navigation.
        if(item.itemId == android.R.id.home){
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Needs binding to be inflated first, because it installs binding.toolbar as the action bar
     * before setting the up arrow and the title.
     */
    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.title_student_groups)
    }

    /**
     * Returns false from BaseActivity's shouldSubscribeTabs hook for this screen.
     */
    override fun shouldSubscribeTabs(): Boolean {
       return false
    }
}
