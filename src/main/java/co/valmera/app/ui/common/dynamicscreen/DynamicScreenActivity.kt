/*
 * Hosts a single fragment chosen from the screen type in the EXTRA_PARAM_ONE extra, with the
 * toolbar title taken from EXTRA_PARAM_TWO and EXTRA_PARAM_THREE passed on to the store search and
 * dynamic fragments. onCreate binds the layout, injects and attaches the presenter, then uses the
 * presenter's tutor-mode flag to pick fragment variants and to decide whether the extra back
 * button is shown. That button does not navigate: its click calls refreshCurrentFragment, which
 * asks the hosted fragment to reload. The activity also implements the listener interfaces of the
 * batches, tutor batches, timetable and chats fragments it may host.
 */
package co.valmera.app.ui.common.dynamicscreen

import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import androidx.fragment.app.Fragment
import reports.ReportsFragment
import storeold.StoreOldFragment
import batches.BatchesFragment
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment
import attendance.TutorBatchesFragment
import tutorreports.ReportsFragmentFactory
import timetable.TimetableFragment
import javax.inject.Inject
import chatsearch.ChatSearchFragment
import config.GrowFragment
import dynamic.ScreenPresenter
import utils.ErrorLogger
import databinding.DynamicScreenBinding

class DynamicScreenActivity : BaseActivity(),
    BatchesFragment.BatchesFragmentListener,
    TutorBatchesFragment.TutorBatchesListener,
    TimetableFragment.TimetableFragmentListener,ChatsListFragment.ChatsListFragmentListener{

    /**
     * Read from the extras in onCreate. It stays null when EXTRA_PARAM_ONE is missing, which
     * selects no fragment.
     */
    var screenType: String? = null
    var title:String? = null
    var extraParam:String? = null
    @Inject
    lateinit var presenter: ScreenPresenter<Any>

    lateinit var binding: DynamicScreenBinding

    companion object {
        const  val MAX_VISIBLE_ITEMS = 8
    }

    /**
     * Only the first fragment in the manager is inspected. Types other than the four listed are
     * left untouched, and any exception is logged rather than thrown.
     */
    fun refreshCurrentFragment(){
        try{
            val currFragmentCount = supportFragmentManager.fragments.size
            if(currFragmentCount > 0 ){
                val f = supportFragmentManager.fragments[0]
                if(f is TutorBatchesFragment){
                    f.refreshAttendance()
                }else if(f is BatchesFragment){
                    f.refreshBatches()
                }else if(f is TimetableFragment){
                    f.refreshTimetable()
                }else if(f is ChatsListFragment){
                    f.onEmptyHook()
                }
            }
        }catch (t : Exception){
            ErrorLogger.printLog(t)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DynamicScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        appComponent.inject(this)
        presenter.attachView(this)
        // Without EXTRA_PARAM_ONE, finish() is requested but the method keeps running. screenType
        // stays null, so the when below picks no fragment while the toolbar is still set up.
        if(intent.hasExtra("EXTRA_PARAM_ONE")){
            screenType = intent.getStringExtra("EXTRA_PARAM_ONE")
            title =  intent.getStringExtra("EXTRA_PARAM_TWO")
            extraParam = intent.getStringExtra("EXTRA_PARAM_THREE")
        }else{
            showMessage(R.string.some_error_occurred)
            finish()
        }

        setSupportActionBar(binding.toolbar)
        // A null or empty title gives a blank toolbar title.
        supportActionBar?.title = if (!TextUtils.isEmpty(title)) title else ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        // Each branch assigns a fragment and the tag used to detect it after recreation; an
        // unrecognized screen type leaves the container empty.
        val fragmentDetails: Pair<Fragment,String>?
         when (screenType) {
            "SCREEN_BATCHES", "SCREEN_HOME" -> {
                binding.backButton.show()
                // Tutor mode shows TutorBatchesFragment here; any other mode gets BatchesFragment.
                fragmentDetails = presenter.isTutorMode().let {
                    if (it) {
                        Pair(TutorBatchesFragment.newInstance(null, null, true),"SCREEN_BATCHES")
                    } else {
                        Pair(BatchesFragment.newInstance(null, null, true),"SCREEN_BATCHES")
                    }
                }
            }
            "SCREEN_DYNAMIC_STORE" -> {
                binding.backButton.hide()
                fragmentDetails = Pair(ChatSearchFragment.newInstance(extraParam,"",true),"SCREEN_DYNAMIC_STORE")
            }
            "SCREEN_TIMETABLE" -> {
                // Timetable and chats show the refresh button only in tutor mode. Batches always
                // shows it, and the remaining screens hide it.
                if(presenter.isTutorMode() ){
                    binding.backButton.show()
                } else{
                    binding.backButton.hide()
                }
                fragmentDetails = Pair(TimetableFragment.newInstance(true),"SCREEN_TIMETABLE")
            }
             "SCREEN_REPORTS" -> {
                 // Tutor mode uses the fragment from ReportsFragmentFactory; other modes use
                 // ReportsFragment.
                 binding.backButton.hide()
                 if(presenter.isTutorMode()){
                     fragmentDetails = Pair(ReportsFragmentFactory.newInstance(true),
                         "SCREEN_REPORTS")
                 }else{
                     fragmentDetails = Pair(ReportsFragment.newInstance(),"SCREEN_REPORTS")
                 }
             }
             "SCREEN_CHATS" ->{
                 if(presenter.isTutorMode()){
                     binding.backButton.show()
                 }else{
                     binding.backButton.hide()
                 }
                 fragmentDetails = Pair(ChatsListFragment.newInstance(true),"SCREEN_CHATS")
             }
             "SCREEN_STORE" -> {
                 binding.backButton.hide()
                 fragmentDetails= Pair(StoreOldFragment.newInstance(true),"SCREEN_STORE")
             }
            "SCREEN_DYNAMIC" ->{
                binding.backButton.hide()
                fragmentDetails = Pair(GrowFragment
                    .newInstance(extraParam,null,true), "SCREEN_DYNAMIC" )
            }
            else -> {
                fragmentDetails = null
            }
        }

        fragmentDetails?.let {
            // The fragment is added, not replaced; on recreation, the one restored by the manager
            // is kept and no new one is added.
            if (supportFragmentManager.findFragmentByTag(it.second) == null) {
                supportFragmentManager.beginTransaction().add(R.id.containerDynamicScreen,it.first,it.second).commit()
            }
        }

        // Refreshes in place instead of going back. Real back navigation is the toolbar up arrow,
        // handled in onOptionsItemSelected.
        binding.backButton.setOnClickListener {
            refreshCurrentFragment()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId){
            // The up arrow behaves the same as the system back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override  fun shouldSubscribeTabs(): Boolean {
        return false
    }

}
