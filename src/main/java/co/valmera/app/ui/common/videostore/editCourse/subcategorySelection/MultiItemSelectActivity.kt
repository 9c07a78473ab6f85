/*
 * Lets the user pick several subcategories of one category and hands the choice back to the screen
 * that launched it. The caller builds the launch intent with createIntent; onCreate reads the
 * category id and asks the presenter for that category's subcategories, then reads the lists,
 * title and mode from the same extras. The presenter answers through onCategoriesLoaded, which
 * fills selectableList and only then shows the selector fragment. Selection callbacks edit the
 * shared selectedItems list, and pressing done returns it with the category id and position. In
 * mode 1 the user can also create a new subcategory, which arrives through onSubCategoryCreated.
 */
package co.valmera.app.ui.common.videostore.editCourse.subcategorySelection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import co.valmera.app.R
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Selectable
import co.valmera.app.ui.common.utils.multiitemselector.MultiItemSelectorAdapter
import co.valmera.app.ui.common.utils.multiitemselector.MultiItemSelectorFragment
import java.util.ArrayList
import javax.inject.Inject
import multiselect.MultiItemSelectView
import multiselect.MvpPresenter
import dialogs.InputDialog
import dialoglisteners.InputDialogListener

class MultiItemSelectActivity : BaseActivity(), MultiItemSelectView {
    @Inject lateinit var presenter: MvpPresenter<MultiItemSelectView>
    private var selectorFragment : MultiItemSelectorFragment ?= null
    /**
     * Starts empty and is filled first from the launch extras, then extended by
     * onCategoriesLoaded.
     */
    private var selectableList : ArrayList<NameId> = arrayListOf()
    private var addSubCategoryDialog: InputDialog?=null
    /**
     * Shared with ItemSelectionListener and onSubCategoryCreated, which add to it and remove from
     * it in place; submitSelection returns this same list.
     */
    private var selectedItems  : ArrayList<NameId> ?= arrayListOf()
    private var title : String = ""
    /**
     * -1 means no category was passed; onCreate closes the screen in that case.
     */
    private var categoryId = -1
    /**
     * Not used here except to echo it back in the result, so the caller can tell which of its rows
     * the result belongs to.
     */
    private var position = -1
    /**
     * Only the value 1 turns on creating new subcategories, through the menu label and the input
     * dialog.
     */
    private var selectionType = -1

    fun injectDependencies() {
        getActivityComponent()?.inject(this)
        presenter.onAttach(this)
    }

    /**
     * Any presenter error closes the screen without calling setResult, so the caller gets a
     * cancelled result.
     */
    override fun onError2(errorMessage: String) {
       onBackPressed()
    }

    /**
     * The extra keys here must match the ones read in onCreate; "param_selected_items",
     * "PARAM_CAT_ID" and "PARAM_POS" are also reused as the keys of the result intent.
     */
    companion object IntentFactory{
        fun createIntent(context: Context, selectedList : ArrayList<NameId>, list : ArrayList<NameId>, selectionType :Int, categoryId : Int, position : Int, title : String) = Intent(context, MultiItemSelectActivity::class.java)
                .putParcelableArrayListExtra("param_selectable_list",list)
                .putParcelableArrayListExtra("param_selected_items",selectedList)
                .putExtra("PARAM_TYPE",selectionType)
                .putExtra("PARAM_CAT_ID",categoryId)
                .putExtra("PARAM_POS",position)
                .putExtra("PARAM_TITLE",title)
    }

    /**
     * Only builds the dialog and attaches its listener; it is shown later from the menu in
     * onOptionsItemSelected.
     */
    fun showAddSubCategoryDialog(){
        addSubCategoryDialog = InputDialog.newInstance( getString(R.string.create_new), getString(R.string.cancel),getString(R.string.add), getString(R.string.enter_sub_category_name), false, null)

        addSubCategoryDialog?.setListener(object: InputDialogListener {

            override fun onNegativeClick(text: String) {
                // The text is cleared on both buttons, so the dialog opens empty the next time it
                // is shown.
                addSubCategoryDialog?.setInputText("")
                addSubCategoryDialog?.dismiss()

            }

            override fun onPositiveClick(text: String) {

                // The dialog does not wait for the new subcategory; the result comes back later
                // through onSubCategoryCreated.
                if(this@MultiItemSelectActivity::presenter.isInitialized) presenter.createSubCategory(categoryId,text)
                addSubCategoryDialog?.setInputText("")
                addSubCategoryDialog?.dismiss()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_item)
        injectDependencies()

        categoryId = intent.getIntExtra("PARAM_CAT_ID",-1)
        // The fetch is started before the remaining extras are read, but the selector is built
        // only in onCategoriesLoaded.
        if(categoryId!=-1) {
            presenter.fetchSubCategories(categoryId)
        }
        else {
            showMessage(R.string.error_in_selection)
            finish()
            return
        }
        if (intent != null && intent.getParcelableArrayListExtra<NameId>("param_selectable_list") != null) {
            position = intent.getIntExtra("PARAM_POS",-1)
            // The null check in the condition above is what makes this non-null assertion hold.
            selectableList = intent.getParcelableArrayListExtra<NameId>("param_selectable_list")!!
            selectedItems = intent.getParcelableArrayListExtra<NameId>("param_selected_items")
            title = intent.getStringExtra("PARAM_TITLE") ?: "Select"
            selectionType = intent.getIntExtra("PARAM_TYPE",-1)
            // The dialog exists only in this mode, so the menu's add action does nothing in any
            // other mode.
            if(selectionType==1) showAddSubCategoryDialog()
        }
        else {
            showError(getString(R.string.error_in_selection))
            finish()
            return
        }
        setupToolbar()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option,menu)
        // With any other type the single option keeps the title given in the menu resource.
        if(selectionType == 1) {
            menu.findItem(R.id.option_1).title =getString(R.string.add_new)
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDetach()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home) {
            finish()
            return true
        }
        if(item.itemId==R.id.option_1) {
            // Returns true in every mode, so the option is consumed even when no dialog exists.
            if(selectionType == 1) addSubCategoryDialog?.show(supportFragmentManager, "TAG_ADD_SUBC")
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        finish()
    }

    fun returnResult(selectedList: ArrayList<NameId>){
        val intent = Intent()
        intent.putParcelableArrayListExtra("param_selected_items",selectedList)
        intent.putExtra("PARAM_CAT_ID",categoryId)
        intent.putExtra("PARAM_POS",position)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    fun showSelectorFragment(){
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // Each call builds a new fragment and replaces whatever sits in frame_layout, so the
        // selection listener is attached to the new instance.
        selectorFragment = MultiItemSelectorFragment.newInstanceFromCourse(selectableList, true,getString(R.string.done),true)

        // The selection listener is attached once the fragment reports it is ready
        selectorFragment?.setReadyListener {
            selectorFragment?.setSelectionListener(ItemSelectionListener(this))
        }

        selectorFragment?.setDoneListener {
            submitSelection()
        }

        selectorFragment?.let {

            fragmentTransaction.replace(R.id.frame_layout, it, MultiItemSelectorFragment.TAG)
            fragmentTransaction.commit()
        }
    }

    fun submitSelection(){
        // A null list does nothing; an empty list shows a toast and keeps the screen open.
        if(selectedItems!=null) {
            if (selectedItems!!.size > 0) {
                returnResult(selectedItems!!)
            }
            else {
                showToast(getString(R.string.please_select_sub_category))
            }
        }
    }

    fun setupToolbar() {
        // The not-null assertion throws if the layout lacks a toolbar with this id.
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.title = title
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Turns the fragment's per-item callbacks into edits of the activity's selectedItems; toggles
     * are ignored.
     */
    private class ItemSelectionListener(activityL : MultiItemSelectActivity) : MultiItemSelectorAdapter.SelectionListener{

        private val activity = activityL

        override fun onItemDeselected(item: Selectable) {
            val selectedItems = activity.selectedItems
            // Whether the item is found depends on how contains compares the given Selectable with
            // the stored NameId entries.
            if(selectedItems!=null && selectedItems.contains(item)){
                selectedItems.remove(item)
            }
            activity.invalidateOptionsMenu()
        }

        override fun onItemSelected(item: Selectable) {
            val selectedItems = activity.selectedItems
            if(selectedItems!=null && !selectedItems.contains(item)){
                // A new NameId copy is stored instead of the Selectable itself, so what is
                // returned holds the name, id and selected flag.
                selectedItems.add(NameId().apply {
                    name = item.itemName
                    itemId = item.itemId
                    setIsSelected(true)
                })
            }
        }

        override fun onItemToggled(item: Selectable, selected: Boolean) {
        }
    }

    override fun onCategoriesLoaded(list: ArrayList<CategoryResponseModel.CategoryResponse>?) {

        list?.let {
            // For example, with two loaded subcategories and one of them already in selectedItems,
            // both are appended to selectableList and only that one is flagged selected.
            it.forEach {
                val item = NameId().apply {
                    itemId = it.itemId
                    name = it.name
                }
                // Mark items that were already selected before opening the screen
                selectedItems?.forEach {
                    if(it.id == item.id) item.setIsSelected(true)
                }
                selectableList.add(item)
            }
        }
        showSelectorFragment()
    }

    override fun onSubCategoryCreated(list: ArrayList<NameId>) {
        // Only the first element is used. For a result with one item named "Yoga", it is added to
        // the selector and to the selection; with an empty name it is still selected but not
        // shown.
        if (list.size > 0) {
            if (list[0].name.isNotEmpty()) {
                selectorFragment?.addItem(list[0])
            }
            val selected = selectedItems
            if (selected != null && !selected.contains(list[0])) {
                selected.add(NameId().apply {
                    name = list[0].itemName
                    itemId = list[0].itemId
                    setIsSelected(true)
                })
            }
        }
    }

}
