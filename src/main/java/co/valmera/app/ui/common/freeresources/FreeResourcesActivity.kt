/*
 * Shows a tabbed screen of study material, video and test pages that are chosen from deeplink
 * extras, and handles tag filtering and the opening of a single video. onCreate first reads the
 * extras into the view model, because setupToolbar and setupViewPager build the toolbar title and
 * the pages from the values stored there. Then it builds the pager, schedules the starting tab and
 * asks the view model about the video passed in the intent. Results come back through two LiveData
 * observers. One carries a resource status that may open a video deeplink; the other carries a tag
 * list that is merged with earlier selections and passed to SelectTagsActivity, whose result
 * (request 1234) is pushed into the fragments.
 */
package co.valmera.app.ui.common.freeresources

import adapters.HomePagerAdapter
import analytics.AnalyticsTracker
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.Menu
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import co.valmera.app.ui.base.BaseFragment
import common.Status
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.batch.list.ResourceStatusResponseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.tabs.StudyMaterialTabModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity
import co.valmera.app.ui.common.signup.AnalyticsHelper
import com.google.gson.Gson
import config.AppConfig
import databinding.ActivityPaymentsBinding
import freetest.FreeTestFragment
import utils.ViewUtils
import resources.ResourcesFragment
import studymaterial.StudyMaterialFragment
import utils.AppConstants
import utils.DeeplinkNavigator.DeeplinkHandler
import utils.MediaConstants
import viewmodel.FreeResourcesViewModel
import java.util.Locale

class FreeResourcesActivity : BaseActivity(), ResourcesFragment.ResourcesFragmentListener,
    StudyMaterialFragment.StudyMaterialFragmentListener, FreeTestFragment.FreeTestFragmentListener {

    /**
     * Holds the pages in the order setupViewPager adds them; onPageSelected looks pages up in it
     * by position.
     */
    private var pagerAdapter: HomePagerAdapter? = null
    /**
     * The three typed fragment references are set only in setupViewPager, to a new or a reused
     * fragment. Each stays null when no tab of that kind was built. onRefresh and onActivityResult
     * use them to reach the pages directly.
     */
    private var studyMaterialFragment: StudyMaterialFragment? = null
    private var resourcesFragment: ResourcesFragment? = null
    private var freeTestFragment: FreeTestFragment? = null
    private lateinit var viewModel: FreeResourcesViewModel
    private lateinit var binding: ActivityPaymentsBinding

    companion object {
        /**
         * Either extra may be null. A null tab name leaves the first page selected, and a null or
         * empty video id skips the video lookup in loadVideoFromIntent.
         */
        fun start(
            context: Context,
            tabName: String?,
            videoId: String?,
        ) {
            with(Intent(context, FreeResourcesActivity::class.java)) {
                putExtra("PARAM_TAB_NAME", tabName)
                putExtra("PARAM_VIDEO_ID", videoId)
                context.startActivity(this)
            }
        }
    }

    /**
     * Puts the current user's mobile and name into a map and logs it as "free_resource_event".
     * AnalyticsTracker.toBundle turns the map into the Bundle the logger takes.
     */
    fun sendFreeResourceEvent() {
        val map = HashMap<String, Any>()
        val mobile = viewModel.currentUser.mobile
        map["mobile"] = mobile
        val name = viewModel.currentUser.name
        map["username"] = name

        Log.e("testing", viewModel.currentUser.toString())
        val valmeRaApplication = AnalyticsHelper.getOrCreate(this)
        valmeRaApplication.logEvent(ValmeraApplication.context, "free_resource_event", AnalyticsTracker.toBundle(map))
    }


    /**
     * The toolbar title defaults to the study_material string and is replaced only when
     * DEEPLINK_TOOLBAR_NAME has a value. Without DEEPLINK_SOURCE no tab is set here, so the view
     * model's own tab values are kept. Any source other than the two handled screens closes the
     * activity.
     */
    private fun readDeeplinkExtras() {
        viewModel.toolbarTitle = getString(R.string.study_material)
        if (ViewUtils.hasValue(intent.getStringExtra("DEEPLINK_TOOLBAR_NAME"))) {
            viewModel.toolbarTitle = intent.getStringExtra("DEEPLINK_TOOLBAR_NAME")
        }

        intent.getStringExtra("DEEPLINK_SOURCE")?.let { deeplinkSource ->
            viewModel.deeplinkSource = deeplinkSource
            when (deeplinkSource) {
                "SCREEN_MATERIAL" -> {
                    // When this flag is set the order is swapped, so video comes first and study
                    // material second. Either way DEEPLINK_SECOND_TAB_NAME labels the video tab
                    // and DEEPLINK_FIRST_TAB_NAME labels study material. For example, with the
                    // flag set and only FIRST_TAB_NAME="Notes", the tabs become VIDEO then Notes.
                    if (ViewUtils.isFlagSet(intent.getStringExtra("TAB_INTER_CHANGED"))) {
                        if (ViewUtils.hasValue(intent.getStringExtra("DEEPLINK_SECOND_TAB_NAME"))) {
                            viewModel.firstTab = StudyMaterialTabModel("video", intent.getStringExtra("DEEPLINK_SECOND_TAB_NAME"))
                        } else {
                            viewModel.firstTab = StudyMaterialTabModel("video", "video".uppercase(
                                    Locale.ROOT
                            ))
                        }
                        if (ViewUtils.hasValue(intent.getStringExtra("DEEPLINK_FIRST_TAB_NAME"))) {
                            viewModel.secondTab = StudyMaterialTabModel("studyMaterial", intent.getStringExtra("DEEPLINK_FIRST_TAB_NAME"))
                        } else {
                            viewModel.secondTab = StudyMaterialTabModel("studyMaterial", "STUDY MATERIAL")
                        }
                    } else {
                        if (ViewUtils.hasValue(intent.getStringExtra("DEEPLINK_FIRST_TAB_NAME"))) {
                            viewModel.firstTab = StudyMaterialTabModel("studyMaterial", intent.getStringExtra("DEEPLINK_FIRST_TAB_NAME"))
                        } else {
                            viewModel.firstTab = StudyMaterialTabModel("studyMaterial", "STUDY MATERIAL")
                        }
                        if (ViewUtils.hasValue(intent.getStringExtra("DEEPLINK_SECOND_TAB_NAME"))) {
                            viewModel.secondTab = StudyMaterialTabModel("video", intent.getStringExtra("DEEPLINK_SECOND_TAB_NAME"))
                        } else {
                            viewModel.secondTab = StudyMaterialTabModel("video", "video".uppercase(
                                    Locale.ROOT
                            ))
                        }
                    }
                }
                "SCREEN_MATERIAL_V2" -> {
                    // Each tab is a full StudyMaterialTabModel parsed from JSON. The first is
                    // parsed only when ViewUtils.hasValue accepts the extra; the second and third
                    // are parsed whenever the extra is present.
                    if (ViewUtils.hasValue(intent.getStringExtra("DEEPLINK_FIRST_TAB_DETAILS"))) {
                        val tabDetailsJson = intent.getStringExtra("DEEPLINK_FIRST_TAB_DETAILS")
                        viewModel.firstTab = Gson().fromJson(tabDetailsJson, StudyMaterialTabModel::class.java)
                    }

                    val tabDetailsJson = intent.getStringExtra("DEEPLINK_SECOND_TAB_DETAILS")
                    if (tabDetailsJson != null) {
                        viewModel.secondTab = Gson().fromJson(tabDetailsJson, StudyMaterialTabModel::class.java)
                    }

                    val tabDetailsJson2 = intent.getStringExtra("DEEPLINK_THIRD_TAB_DETAILS")
                    if (tabDetailsJson2 != null) {
                        viewModel.thirdTab = Gson().fromJson(tabDetailsJson2, StudyMaterialTabModel::class.java)
                    }

                    // showCategory is written only when the extra exists, so otherwise the view
                    // model's default is kept.
                    if (intent.hasExtra("DEEPLINK_TO_SHOW_CATEGORY")) {
                        viewModel.showCategory = intent.getBooleanExtra("DEEPLINK_TO_SHOW_CATEGORY", false)
                    }

                    // If no tab JSON was given, the screen falls back to the same two tabs as the
                    // unswapped SCREEN_MATERIAL case.
                    if (viewModel.firstTab == null && viewModel.secondTab == null && viewModel.thirdTab == null) {
                        viewModel.firstTab = StudyMaterialTabModel("studyMaterial", "STUDY MATERIAL")
                        viewModel.secondTab = StudyMaterialTabModel("video", "video".uppercase(
                                Locale.ROOT
                        ))
                    }
                }
                else -> finish()
            }
        }

    }

    /**
     * Both streams show the loader while loading and hide it on success or error. A success that
     * carries null data only hides the loader.
     */
    private fun observeViewModel() {
        with(viewModel) {

            resourceStatusLiveData.observe(this@FreeResourcesActivity) {
                when (it.status) {
                    Status.LOADING -> showLoading()
                    Status.SUCCESS -> {
                        hideLoading()
                        it.data?.let { responseModel ->
                            handleResourceStatus(responseModel)
                        }
                    }
                    Status.ERROR -> hideLoading()
                }
            }

            tagsLiveData.observe(this@FreeResourcesActivity) {
                when (it.status) {
                    Status.LOADING -> showLoading()
                    Status.SUCCESS -> {
                        hideLoading()
                        it.data?.let { list ->
                            onTagsSelected(list)
                        }
                    }
                    Status.ERROR -> hideLoading()
                }
            }
        }
    }

    /**
     * Returns true at the first selected tag. A null or empty list gives false, which picks the
     * plain filter icon in onCreateOptionsMenu.
     */
    private fun hasSelectedTags(): Boolean {
        viewModel.selectedTags?.forEach {
            if (it.isSelected)
                return true
        }
        return false
    }

    /**
     * Merging runs before the picker opens, so the list handed to SelectTagsActivity already shows
     * earlier choices as selected.
     */
    private fun onTagsSelected(tags: ArrayList<NameId>) {
        mergeSelectedTags(tags)
        openTagSelection()
    }

    /**
     * Request code 1234 must match the check in onActivityResult, or the picker's result is
     * ignored.
     */
    private fun openTagSelection() {
        val intent = Intent(this, SelectTagsActivity::class.java)
        startActivityForResult(intent.putParcelableArrayListExtra("param_selectable_list", viewModel.selectedTags)
                .putExtra("PARAM_SHOW_ADD_OPTION", false), 1234)
    }

    /**
     * The id is decoded only when ViewUtils reports it as encoded. A null or empty id after that
     * step skips the lookup, whose status arrives later through resourceStatusLiveData.
     */
    private fun loadVideoFromIntent() {
        var videoId = intent.getStringExtra("PARAM_VIDEO_ID")
        if (ViewUtils.isEncoded(videoId))
            videoId = ViewUtils.decodeValue(videoId)
        if (!TextUtils.isEmpty(videoId)) {
            val orgId = AppConfig.getOrgId().toInt()
            viewModel.loadVideo(videoId, orgId)
        }
    }

    /**
     * Keys the fetched tags by id in a SparseArray, so a repeated id keeps only the last item with
     * that id. Tags that were selected before are marked again on the matching new item. Old tags
     * missing from the new list are dropped, because get returns null for them. SparseArray keeps
     * its keys sorted, so the result is in ascending id order. Example: new [7, 3] with 7 selected
     * before gives [3, 7 selected].
     */
    private fun mergeSelectedTags(newItems: ArrayList<NameId>) {
        val map = SparseArray<NameId>()
        newItems.forEach {
            map.put(it.id, it)
        }
        // mark previously selectedItems
        viewModel.selectedTags?.forEach {
            if (it.isSelected) {
                map.get(it.id, null)?.setIsSelected(true)
            }
        }

        val items = ArrayList<NameId>()
        val list = map.size()
        for (i in 0 until list) {
            items.add(map.valueAt(i))
        }

        viewModel.setSelectedTags(items)
    }

    /**
     * A YES video status with a non-empty key opens the key as a YouTube HTML resource through an
     * UTIL_VIDEO deeplink. A YES status with an empty key matches the first branch, so nothing is
     * shown. Any other status shows the response message, or the fallback string when that message
     * is empty.
     */
    private fun handleResourceStatus(responseModel: ResourceStatusResponseModel) {
        when {
            responseModel.resourceStatusData.videoStatus == AppConstants.YesNo.YES.value -> {
                val videoKey = responseModel.youtubeKey
                if (!TextUtils.isEmpty(videoKey)) {
                    val deeplinkModel = DeeplinkModel().apply {
                        screen = "UTIL_VIDEO"
                        paramOne = videoKey
                        paramTwo = MediaConstants.ResourceType.YOUTUBE_HTML.type
                        paramThree = "false"
                    }
                    DeeplinkHandler.handleDeeplink(this, deeplinkModel)
                }
            }
            !TextUtils.isEmpty(responseModel.message) -> showMessage(responseModel.message)
            else -> showMessage(R.string.inactive_resource_fallback_message)
        }
    }

    /**
     * Only a tab name equal to the videos string, ignoring case, maps to position 1. Any other
     * name stays at 0, which the pager already shows, so no select call is needed. The index is
     * fixed at 1 whatever tab readDeeplinkExtras placed in that slot.
     */
    private fun selectInitialTab() {

        val tabName = intent.getStringExtra("PARAM_TAB_NAME")
        var position = 0
        if (getString(R.string.view_pager_free_resource_videos).equals(tabName, true)) {
            position = 1
        }

        if (position > 0) {
            // The select call is posted with a 100 ms delay so that it runs after
            // setupWithViewPager has filled the tab layout.
            binding.tabLayout.postDelayed({
                binding.tabLayout.getTabAt(position)?.select()
            }, 100)
        }
    }

    private fun setupViewModel() {
        // Injection must come first so that vmFactory is set before the provider uses it. This
        // method must also run before readDeeplinkExtras, which writes into viewModel.
        appComponent().inject(this)
        vmFactory.let {
            viewModel = ViewModelProvider(this, it).get(FreeResourcesViewModel::class.java)
        }
    }

    /**
     * Builds one page per non-null tab model. The tab id picks the fragment type, and every
     * fragment gets the view model's filter flag.
     */
    private fun setupViewPager() {
        pagerAdapter = HomePagerAdapter(supportFragmentManager)

        val tabList = ArrayList<StudyMaterialTabModel>()
        // Tabs are added in first, second, third order
        viewModel.firstTab?.let { tabList.add(it) }
        viewModel.secondTab?.let { tabList.add(it) }
        viewModel.thirdTab?.let { tabList.add(it) }

        tabList.forEach {
            val (tabId, tabName) = it
            // The position is the slot this tab is about to take, which is the number of pages
            // added so far.
            val position = pagerAdapter?.count ?: 0
            // After recreation the FragmentManager may already hold the fragment for this pager
            // slot. Reusing it keeps the restored state, and the typed fields such as
            // resourcesFragment are pointed at the reused fragment.
            var fragment = HomePagerAdapter.findFragment(supportFragmentManager, binding.viewPager.id, position)
            if (fragment == null) {
                when (tabId) {
                    "studyMaterial" -> {
                        studyMaterialFragment = StudyMaterialFragment.newInstance(viewModel.isFilterEnabled)
                        fragment = studyMaterialFragment
                    }

                    "video" -> {
                        resourcesFragment =
                                ResourcesFragment.newInstance(null, null, true, 0, viewModel.isFilterEnabled)
                        fragment = resourcesFragment
                    }

                    "test" -> {
                        freeTestFragment = FreeTestFragment.newInstance(null, viewModel.isFilterEnabled)
                        fragment = freeTestFragment
                    }
                }
            } else {
                when (fragment) {
                    is StudyMaterialFragment -> studyMaterialFragment = fragment
                    is ResourcesFragment -> resourcesFragment = fragment
                    is FreeTestFragment -> freeTestFragment = fragment
                }
            }
            pagerAdapter?.addFragment(fragment, tabName)
        }

        binding.viewPager.adapter = pagerAdapter
        // The limit equals the page count, so the ViewPager keeps every page alive once it is
        // created instead of destroying pages that go off screen.
        binding.viewPager.offscreenPageLimit = pagerAdapter?.count ?: 0
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Loads lazily: a page fetches its data the first time it is selected, and later
            // visits skip this because isDataLoaded is already set.
            override fun onPageSelected(position: Int) {
                val fragment = pagerAdapter?.getItem(position) as BaseFragment
                fragment.run {
                    if (!isDataLoaded) {
                        onFragmentVisible()
                    }
                }
            }
        })


    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        // The title comes from readDeeplinkExtras. The method runs again after tag selection,
        // which resets the action bar.
        supportActionBar?.title = viewModel.toolbarTitle
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The observers are registered before the pager is built, so a result that arrives while the
     * pages are being created still reaches its handler.
     */
    private fun initViews() {
        observeViewModel()
        setupToolbar()
        setupViewPager()
    }

    override fun canSwipe(): Boolean  = true

    override fun onTabChanged(isVisible: Boolean) {

    }

    /**
     * A page reloads only if it is attached, currently visible and has not loaded yet, so a
     * refresh never fetches again for a page that already has data.
     */
    override fun onRefresh() {
        resourcesFragment?.run {
            if(isAdded && isVisible && !isDataLoaded){
                onFragmentVisible()
            }
        }
        studyMaterialFragment?.run {
            if(isAdded && isVisible && !isDataLoaded){
                onFragmentVisible()
            }
        }
        freeTestFragment?.run {
            if(isAdded && isVisible && !isDataLoaded){
                onFragmentVisible()
            }
        }
    }

    /**
     * Only request 1234 with RESULT_OK is handled, so cancelling the picker keeps the previous
     * tags. Only the study material and video fragments receive the new tags. refreshData runs
     * even when the stored tag list is null and updateTags is skipped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1234) {
            if (resultCode == Activity.RESULT_OK) {
                viewModel.setSelectedTags(data?.getParcelableArrayListExtra("PARAM_ITEMS"))
                setupToolbar()
                //update data
                studyMaterialFragment?.run {
                    if (isAdded) {
                        viewModel.selectedTags?.let {
                            updateTags(it)
                        }
                        refreshData()
                    }
                }
                resourcesFragment?.run {
                    if (isAdded) {
                        viewModel.selectedTags?.let {
                            updateTags(it)
                        }
                        refreshData()
                    }
                }
            }
        }
    }

    /**
     * The order matters here. The view model must exist before the extras are read, and the extras
     * must be read before initViews builds the toolbar and pages from them. selectInitialTab needs
     * the tab layout that setupViewPager connects.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPaymentsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViewModel()
        readDeeplinkExtras()
        initViews()
        selectInitialTab()
        loadVideoFromIntent()
        // The analytics event is sent only when the org code equals the value compared here.
        if (AppConfig.getOrgCode() == "9183") {
            sendFreeResourceEvent()
        }
    }

    /**
     * The filter item appears only when filtering is enabled. Its title is blanked so that only
     * the icon shows, and the red-dot icon marks that at least one tag is selected. The method
     * returns true even when nothing was inflated.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (viewModel.isFilterEnabled) {
            menuInflater.inflate(R.menu.menu_single_option, menu)
            val item = menu.findItem(R.id.option_1)
            item.title = ""
            if (hasSelectedTags()) {
                item.icon = ContextCompat.getDrawable(this, R.drawable.ic_filter_red_dot_color_white_22dp)
            } else {
                item.icon = ContextCompat.getDrawable(this, R.drawable.ic_filter_color_white_20dp)
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up navigation simply closes the activity. The filter item passes the tap to the view
            // model, and all other items go to the default handling.
            android.R.id.home -> finish()
            R.id.option_1 -> viewModel.onFilterClicked()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}
