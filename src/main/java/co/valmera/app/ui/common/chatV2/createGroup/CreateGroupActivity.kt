/*
 * Runs one screen in several modes chosen by an Intent extra: building a new group from users
 * picked earlier, editing a group's name and members, adding participants, adding faculty, or
 * showing chat info. setupViews reads the extras, sets which layouts are visible and the edit
 * state, then asks the injected ChatPresenter for participants. The presenter answers through
 * ChatView callbacks such as onParticipantsLoaded, onGroupCreated and onGroupNameUpdated. Search
 * text goes through a debounced PublishSubject, and more participants load when the list is
 * scrolled to its end. Tapping remove on a user stores it in selectedUser and opens a bottom
 * sheet, which leads to confirm dialogs or reply-permission updates, and results go back to the
 * caller through setResult.
 */
package co.valmera.app.ui.common.chatV2.createGroup

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import chat.ChatPresenter
import chat.ChatView

import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.model.chatV2.Conversation
import co.valmera.app.data.model.chatV2.ParticipantsResponseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity
import co.valmera.app.ui.common.userprofile.UserProfileActivity

import com.google.android.material.bottomsheet.BottomSheetDialog

import databinding.ActivityCreateGroupBinding

import dialogs.ConfirmDialog

import events.GroupCreatedSocketEvent

import utils.RxSingleClick

import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import utils.AppConstants
import utils.ErrorLogger

/**
 * Acts as the view for ChatPresenter and as the listener for row actions from ChatUserAdapter, so
 * presenter results and list taps both arrive here.
 */
class CreateGroupActivity : BaseActivity(), ChatUserAdapter.UserActionListener,
    ChatView {
    /**
     * Stays -1 until setupViews reads PARAM_UI_TYPE, and is then compared with the UI_TYPE_*
     * constants (1, 2, 3, 5, 8). A value that matches none of them sets up no mode-specific
     * layout.
     */
    var uiType = -1
    /**
     * Compared with AppConstants.YesNo values and read only in the batch-faculty mode, where it
     * decides whether the add button is shown.
     */
    private var canAddMembers: Int = AppConstants.YesNo.NO.value
    /**
     * Read only in setupBottomSheetOptions, where it gates the remove-faculty option in
     * batch-faculty mode.
     */
    private var canDeleteMembers: Int = AppConstants.YesNo.NO.value
    private lateinit var binding: ActivityCreateGroupBinding
    /**
     * Handed to the adapter by reference. It is filled directly only in new-group mode; the other
     * modes replace rows through adapter.updateList.
     */
    private val participants = ArrayList<ChatUser>()
    private var adapter: ChatUserAdapter? = null
    /**
     * In new-group mode it is replaced by the map from PARAM_PARTICIPANT_LIST. Its keys become the
     * list passed to createGroup, and the whole map goes back to the caller on back or the action
     * button.
     */
    var selectedItems = HashMap<Int, ChatUser>()
    // 0: name locked, 1: name being edited; -1 and 2 disable the edit toggle
    private var editMode = 0
    var conversationId: String? = null
    /**
     * Set only by onGroupNameUpdated. Once true, onBackPressed returns RESULT_OK with the update
     * flag instead of a plain back.
     */
    private var groupNameUpdated = false
    /**
     * When YES, chat-info mode shows the edit and add controls, enables participant removal there,
     * and lets the adapter show admin actions.
     */
    private var adminFlag: Int = AppConstants.YesNo.NO.value

    //for search
    private var searchView: EditText? = null
    /**
     * Created only after the TextWatcher is attached. Until then, the null-safe onNext call in the
     * watcher does nothing.
     */
    private var searchSubject: io.reactivex.subjects.PublishSubject<String>? = null
    /**
     * Holds the debounced search subscription so onDestroy can stop it.
     */
    private var searchDisposable: Disposable? = null
    /**
     * Shown in the toolbar and sent as EXTRA_TITLE to SelectRecipientActivity. It comes from the
     * conversation name, or is empty, and new-group mode replaces it with a fixed label.
     */
    private var title: String = ""
    /**
     * Set by onRemoveUser before the bottom sheet opens. It is then read by the sheet options,
     * both remove listeners and toggleReplyPermission, and is not cleared when the sheet closes.
     */
    var selectedUser: ChatUser? = null
    @Inject
    lateinit var presenter: ChatPresenter<ChatView>
    /**
     * Built once in setupBottomSheet, which runs only when PARAM_UI_TYPE is present, so with no
     * mode every show and dismiss on it does nothing.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Read from the Intent only when PARAM_CONVERSATION is present. Its permissions decide whether
     * replies can be toggled and members removed.
     */
    var conversation: Conversation? = null

    /**
     * Injection has to come before setupViews, because setupViews calls loadParticipants on the
     * lateinit presenter and would throw if it were not yet set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCreateGroupBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initPresenter()
        setupViews()
        setupToolbar()
    }

    /**
     * Injects fields through the activity component and attaches this activity as the presenter's
     * view, so presenter callbacks land in the ChatView overrides below.
     */
    fun initPresenter() {
        getActivityComponent()!!.inject(this)
        presenter.onAttach(this)
    }

    fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Completing the subject ends the debounce stream, and disposing stops any query still waiting
     * from reaching the presenter after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        searchSubject?.onComplete()
        searchDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    /**
     * Makes the toolbar up arrow go through onBackPressed, so it returns the same result data as
     * the system back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * All mode-dependent state is read from the Intent before the adapter is built, because the
     * adapter receives uiType and the admin flag at construction.
     */
    fun setupViews() {
        val hasUiType = intent.hasExtra(PARAM_UI_TYPE)

        if (hasUiType) {
            uiType = intent.getIntExtra(PARAM_UI_TYPE, -1)
            conversationId = intent.getStringExtra(PARAM_CONVERSATION_ID)
            adminFlag = intent.getIntExtra(PARAM_IS_ADMIN, AppConstants.YesNo.NO.value)
            canAddMembers = intent.getIntExtra(PARAM_CAN_ADD_MEMBERS, AppConstants.YesNo.NO.value)
            canDeleteMembers = intent.getIntExtra(PARAM_CAN_DELETE_MEMBERS, AppConstants.YesNo.NO.value)
            if (intent.hasExtra(PARAM_CONVERSATION)) {
                conversation = intent.getParcelableExtra<Conversation>(PARAM_CONVERSATION)
            }
            // A null or empty conversation name gives an empty title rather than the text "null".
            title = if (conversation?.conversationName.isNullOrEmpty()) "" else "${conversation?.conversationName}"
            // The sheet is built once here; its option texts and actions are filled in each time
            // it is shown.
            setupBottomSheet()
        } else {
            finish()
        }

        with(binding) {
            rvParticipants.layoutManager = LinearLayoutManager(this@CreateGroupActivity, RecyclerView.VERTICAL, false)
            adapter = ChatUserAdapter(
                this@CreateGroupActivity,
                participants,
                this@CreateGroupActivity,
                uiType,
                adminFlag == AppConstants.YesNo.YES.value
            )
            rvParticipants.adapter = adapter

            when (uiType) {
                UI_TYPE_NEW_GROUP_CHAT -> {
                    layoutGroupName.visibility = View.VISIBLE
                    layoutParticipantsHeader.visibility = View.VISIBLE
                    // -1 makes the edit toggle do nothing, since in this mode the name field is
                    // edited directly and tvEdit is hidden.
                    editMode = -1
                    etGroupName.isEnabled = true
                    layoutDone.visibility = View.VISIBLE
                    if (intent.hasExtra(PARAM_GROUP_NAME))
                        etGroupName.setText(intent.getStringExtra(PARAM_GROUP_NAME))
                    tvEdit.visibility = View.GONE
                    // Replaces the conversation-based title with a fixed label. tvTitle is set
                    // after this when block, so the label is what gets shown.
                    getActivityContext()?.let { title = it.getString(R.string.label_new_group_chat) }
                    // The list here is local. No participant load is requested, and the scroll
                    // listener skips paging in this mode.
                    selectedItems = intent.getSerializableExtra(PARAM_PARTICIPANT_LIST) as HashMap<Int, ChatUser>
                    participants.addAll(selectedItems.values)
                    adapter?.notifyDataSetChanged()
                    // Shows the number of users passed in, for example "3" for three selected
                    // users; onParticipantsLoaded never changes this text in this mode.
                    tvParticipantsCount.text = getString(R.string.selected_participants, participants.size)
                }

                // Starts with the name locked (editMode 0), so tvEdit switches between editing and
                // saving.
                UI_TYPE_EDIT_GROUP_CHAT -> {
                    if (conversationId != null) {
                        layoutGroupName.visibility = View.VISIBLE
                        etGroupName.setText(title)
                        etGroupName.isEnabled = false
                        layoutParticipantsHeader.visibility = View.VISIBLE
                        layoutSearch.visibility = View.VISIBLE
                        tvEdit.visibility = View.VISIBLE
                        editMode = 0
                        // Loads the first page with an empty query. The scroll listener later
                        // passes false with the current search text to load further pages.
                        conversationId?.let { conversationId ->
                            presenter.loadParticipants(true, conversationId, "")
                        }
                    } else {
                        finish()
                    }
                }

                // Hides the group name, and editMode 2 makes tvEdit do nothing; only the list and
                // search are active.
                UI_TYPE_ADD_GROUP_PARTICIPANT -> {
                    layoutAddParticipants.visibility = View.GONE
                    if (conversationId != null) {
                        layoutParticipantsHeader.visibility = View.VISIBLE
                        layoutGroupName.visibility = View.GONE
                        layoutSearch.visibility = View.VISIBLE
                        editMode = 2
                        conversationId?.let { conversationId ->
                            presenter.loadParticipants(true, conversationId, "")
                        }
                    } else {
                        finish()
                    }
                }

                // Non-admins get neither the edit toggle nor the add button, so in this mode they
                // can only view and search the group.
                UI_TYPE_CHAT_INFO -> {
                    if (conversationId != null) {
                        layoutGroupName.visibility = View.VISIBLE
                        etGroupName.setText(title)
                        etGroupName.isEnabled = false
                        layoutSearch.visibility = View.VISIBLE
                        layoutParticipantsHeader.visibility = View.VISIBLE
                        if (adminFlag == AppConstants.YesNo.YES.value) {
                            tvEdit.visibility = View.VISIBLE
                        } else {
                            tvEdit.visibility = View.GONE
                            layoutAddParticipants.visibility = View.GONE
                        }
                        editMode = 0
                        conversationId?.let { conversationId ->
                            presenter.loadParticipants(true, conversationId, "")
                        }
                    } else {
                        finish()
                    }
                }

                // The add button appears, relabelled for faculty, only when the caller passed
                // canAddMembers as YES.
                UI_TYPE_BATCH_ADD_FACULTY -> {
                    if (canAddMembers == AppConstants.YesNo.YES.value) {
                        layoutAddParticipants.visibility = View.VISIBLE
                        tvAddParticipants.text = getString(R.string.add_faculties)
                    } else {
                        layoutAddParticipants.visibility = View.GONE
                    }
                    if (conversationId != null) {
                        layoutParticipantsHeader.visibility = View.VISIBLE
                        layoutGroupName.visibility = View.GONE
                        layoutSearch.visibility = View.VISIBLE
                        editMode = 2
                        conversationId?.let { conversationId ->
                            presenter.loadParticipants(true, conversationId, "")
                        }
                    } else {
                        finish()
                    }
                }

            }

            tvTitle.text = title
            ivGroupIcon.setImageDrawable(ErrorLogger.getDrawable(R.drawable.ic_group_chat_black, this@CreateGroupActivity))

            tvEdit.setOnClickListener { toggleEditMode(it) }

            // The search field is looked up by id instead of through the binding.
            searchView = findViewById(R.id.et_search)
            searchView?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Sends the trimmed text, so "abc " and "abc" produce the same query.
                    searchSubject?.onNext(s.toString().trim())
                }

                override fun afterTextChanged(s: Editable) {}
            })

            // With the 750 ms debounce, typing "a", "ab", "abc" quickly sends only "abc", 750 ms
            // after the last key. Each query reloads from the first page.
            searchSubject = io.reactivex.subjects.PublishSubject.create()
            searchDisposable = searchSubject
                ?.debounce(750, TimeUnit.MILLISECONDS)
                ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                ?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                ?.subscribe({
                    conversationId?.let { conversationId ->
                        presenter.loadParticipants(true, conversationId, it)
                    }
                }, {
                    it.printStackTrace()
                })

            // Pages when the last visible row is the final row. For example, with 20 items and
            // last visible index 19, 19 + 1 == 20 triggers a load if the presenter is not already
            // loading and reports more pages.
            rvParticipants.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

                    recyclerView.adapter?.let {
                        if (lastVisibleItemPosition + 1 == it.itemCount && !presenter.isLoading() && presenter.hasMore()) {
                            if (uiType != UI_TYPE_NEW_GROUP_CHAT) {
                                conversationId?.let { conversationId ->
                                    presenter.loadParticipants(
                                        false, conversationId, searchView?.text.toString()
                                    )
                                }
                            }
                        }
                    }
                }
            })

            // What the button does depends on the mode; see onActionButtonClick.
            layoutAddParticipants.setOnClickListener { onActionButtonClick(it) }

            // TextUtils.isEmpty only rejects an empty string, so a name made of spaces passes and
            // is sent. The keys of selectedItems go to createGroup along with the constant 2.
            btnDone.RxSingleClick {
                if (!TextUtils.isEmpty(etGroupName.text.toString())) {
                    presenter.createGroup(
                        2, etGroupName.text.toString(),
                        ArrayList(selectedItems.keys)
                    )
                } else {
                    Toast.makeText(this@CreateGroupActivity, getString(R.string.gp_name_required), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Publishes the new conversation id on the app's socket event bus first, then returns
     * RESULT_OK with EXTRA_RESULT_INTENT set to 1 and closes.
     */
    override fun onGroupCreated(conversationId: String) {
        (application as ValmeraApplication).getSocketEventBus().send(GroupCreatedSocketEvent(conversationId))
        val intent = Intent().apply {
            putExtra(EXTRA_RESULT_INTENT, 1)
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Runs once the presenter confirms the rename. It locks the field again and sets
     * groupNameUpdated so that going back reports the change.
     */
    override fun onGroupNameUpdated(name: String) {
        binding.etGroupName.setText(name)
        binding.tvTitle.setText(name)
        editMode = 0
        binding.etGroupName.isEnabled = false
        groupNameUpdated = true
        showMessage(getString(R.string.gp_name_updated_successfully))
    }

    /**
     * Clears the presenter's loading flag first, so the scroll listener may request the next page.
     */
    override fun onParticipantsLoaded(
        data: ParticipantsResponseModel, isRefresh: Boolean, filteredParticipantsList: ArrayList<ChatUser>
    ) {
        presenter.setLoading(false)
        data.participantsResponse?.let { participantsResponseData ->
            participantsResponseData.participantList?.let {
                binding.layoutParticipants.visibility = View.VISIBLE
                binding.layoutNoParticipants.visibility = View.GONE

                // The adapter gets the filtered list the presenter built, not the raw response
                // list. isRefresh decides whether rows are replaced or added.
                adapter?.updateList(filteredParticipantsList, isRefresh)

                val participantsText = StringBuilder()
                // A totalCount of -1 or 0 shows just the label; 12 gives the label followed by "
                // (12)".
                if (participantsResponseData.totalCount == -1 || participantsResponseData.totalCount == 0) {
                    participantsText.append(applicationContext.getString(R.string.label_participants))
                } else {
                    participantsText.append(applicationContext.getString(R.string.label_participants))
                    participantsText.append(" (")
                    participantsText.append(participantsResponseData.totalCount)
                    participantsText.append(")")
                }
                // Only the edit, add-participant and chat-info modes show this count.
                // Batch-faculty mode leaves the text alone, and new-group mode keeps its selected
                // count.
                if (uiType == UI_TYPE_EDIT_GROUP_CHAT) {
                    binding.tvParticipantsCount.text = participantsText.toString()
                } else if (uiType == UI_TYPE_ADD_GROUP_PARTICIPANT) {
                    binding.tvParticipantsCount.text = participantsText.toString()
                } else if (uiType == UI_TYPE_CHAT_INFO) {
                    binding.tvParticipantsCount.text = participantsText.toString()
                }
            }
        }

        // Decided by the adapter's item count after the update, so an empty result shows the
        // no-participants layout even when the block above was skipped.
        adapter?.itemCount?.let { itemCount ->
            if (itemCount <= 0) {
                binding.layoutNoParticipants.visibility = View.VISIBLE
            } else {
                binding.layoutNoParticipants.visibility = View.GONE
            }
        }
    }

    /**
     * The reload needs both the request code and a non-null data Intent. It starts from the first
     * page with an empty query, even if the search box still holds text.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_MANAGE_PARTICIPANT && resultCode == RESULT_OK) {
            data?.let {
                conversationId?.let { conversationId ->
                    presenter.loadParticipants(true, conversationId, "")
                }
                showMessage(getString(R.string.information_updated))
            }
        }
    }

    /**
     * No branch handles UI_TYPE_ADD_GROUP_PARTICIPANT; that mode hides the add layout in
     * setupViews.
     */
    private fun onActionButtonClick(view: View) {
        when (uiType) {
            // Returns the current selection and typed name just as onBackPressed does, so the
            // caller can reopen the picker with them.
            UI_TYPE_NEW_GROUP_CHAT -> {
                val intent = Intent().apply {
                    putExtra(
                        EXTRA_SELECTED_ITEMS, selectedItems
                    )
                    putExtra(PARAM_GROUP_NAME, binding.etGroupName?.text.toString())
                }
                setResult(RESULT_OK, intent)
                finish()
            }

            // Only this mode sends EXTRA_COURSE_CHAT; the result comes back through
            // onActivityResult with REQUEST_CODE_MANAGE_PARTICIPANT.
            UI_TYPE_BATCH_ADD_FACULTY -> {
                val intent = Intent(this, SelectRecipientActivity::class.java)
                intent.putExtra(PARAM_CONVERSATION_ID, conversationId)
                intent.putExtra(EXTRA_TITLE, title)
                intent.putExtra(EXTRA_COURSE_CHAT, true)
                intent.putExtra(EXTRA_TYPE, "update_group_chat")
                startActivityForResult(intent, REQUEST_CODE_MANAGE_PARTICIPANT)
            }

            UI_TYPE_CHAT_INFO -> {
                // Checked again here even though non-admins already have the add layout hidden.
                if (adminFlag == AppConstants.YesNo.YES.value) {
                    val intent = Intent(this, SelectRecipientActivity::class.java)
                    intent.putExtra(PARAM_CONVERSATION_ID, conversationId)
                    intent.putExtra(EXTRA_TITLE, title)
                    intent.putExtra(EXTRA_TYPE, "update_group_chat")
                    startActivityForResult(intent, REQUEST_CODE_MANAGE_PARTICIPANT)
                }
            }

            UI_TYPE_EDIT_GROUP_CHAT -> {
                val intent = Intent(this, SelectRecipientActivity::class.java)
                intent.putExtra(PARAM_CONVERSATION_ID, conversationId)
                intent.putExtra(EXTRA_TITLE, title)
                intent.putExtra(EXTRA_TYPE, "update_group_chat")
                startActivityForResult(intent, REQUEST_CODE_MANAGE_PARTICIPANT)
            }
        }
    }

    /**
     * The findViewById results use !!, so the layout must contain all three ids or building the
     * sheet throws.
     */
    fun setupBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(this)
        val bottomSheetView: View = layoutInflater.inflate(R.layout.layout_bottomsheet_chats_new, null)
        val option1 = bottomSheetView.findViewById<TextView>(R.id.tv_option_1)!!
        val option2 = bottomSheetView.findViewById<TextView>(R.id.tv_option_2)!!
        val cancel = bottomSheetView.findViewById<TextView>(R.id.tv_cancel)!!
        cancel.setOnClickListener { dismissBottomSheet(it) }

        // Options are rebuilt on every show because selectedUser changes between shows.
        // tv_option_2 is passed as the option1 parameter and tv_option_1 as option2, so removal
        // appears on tv_option_2 and the reply toggle on tv_option_1.
        bottomSheetDialog?.setOnShowListener { dialog ->
            setupBottomSheetOptions(option2, option1, dialog)
        }
        bottomSheetDialog?.setContentView(bottomSheetView)

        // This listener replaces the one set above; both only dismiss the sheet.
        cancel.setOnClickListener {
            onBottomSheetCancel(it)
        }
    }

    /**
     * States: 0 unlocks the name and shows Save; 1 sends the name and locks it again; -1 and 2
     * ignore the tap. The switch back to 0 happens before the server replies, and
     * onGroupNameUpdated sets it again on success.
     */
    private fun toggleEditMode(view: View) {
        when (editMode) {
            -1 -> {}
            0 -> {
                editMode = 1
                binding.tvEdit.text = getString(R.string.save)
                binding.etGroupName.isEnabled = true
            }

            1 -> {
                editMode = 0
                // The name is sent as typed, with no empty check, unlike the new-group Done
                // button.
                conversationId?.let { conversationId ->
                    presenter.updateGroupName(conversationId, binding.etGroupName.text.toString())
                }
                binding.tvEdit.text = getString(R.string.edit)
                binding.etGroupName.isEnabled = false
            }

            2 -> {}
        }
    }

    private fun onBottomSheetCancel(view: View) {
        bottomSheetDialog?.dismiss()
    }

    /**
     * A null selectedUser closes the sheet at once, so nothing is shown without a target.
     */
    private fun setupBottomSheetOptions(
        option1: TextView,
        option2: TextView, dialog: DialogInterface?
    ) {
        if (selectedUser != null) {
            // Remove-faculty appears only in batch-faculty mode, with canDeleteMembers YES and a
            // selected user whose userType is 3.
            if (uiType == UI_TYPE_BATCH_ADD_FACULTY && canDeleteMembers == AppConstants.YesNo.YES.value &&
                selectedUser?.userType == 3
            ) {
                option1.visibility = View.VISIBLE
                option1.text = option1.context.getString(R.string.remove_faculty)
                option1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_cross_seconday, 0, 0, 0)
                option1.setOnClickListener {
                    confirmRemoveFaculty(option1, it)
                }
            } else {
                // In add-participant and batch-faculty modes, users who fail the faculty check get
                // no removal option; every other mode offers remove-participant.
                if (uiType == UI_TYPE_ADD_GROUP_PARTICIPANT || uiType == UI_TYPE_BATCH_ADD_FACULTY) {
                    option1.visibility = View.GONE
                } else {
                    option1.visibility = View.VISIBLE
                    option1.text = option1.context.getString(R.string.label_remove_participants)
                    option1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_cross_seconday, 0, 0, 0)
                    option1.setOnClickListener {
                        confirmRemoveParticipant(option1, it)
                    }
                }
            }

            option2.visibility = View.VISIBLE
            // A canReply of -1 leaves the text and icon as they were (the layout default or the
            // last show). A null permissions object gives null, which is not -1 and not 1, so it
            // shows "turn on".
            if (selectedUser?.permissions?.canReply != -1) {
                if (selectedUser?.permissions?.canReply == 1) {
                    option2.text = option2.context.getString(R.string.label_turn_off_reply)
                    option2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_off_replies, 0, 0, 0)
                } else {
                    option2.text = option2.context.getString(R.string.label_turn_on_reply)
                    option2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_on_replies, 0, 0, 0)
                }
            }
            option2.setOnClickListener {
                toggleReplyPermission(it)
            }
        } else {
            bottomSheetDialog?.dismiss()
        }
    }

    /**
     * Ignored in new-group mode. A user with null permissions counts as a non-admin, while a user
     * whose isAdmin is YES never opens the sheet.
     */
    override fun onRemoveUser(user: ChatUser) {
        if (uiType != UI_TYPE_NEW_GROUP_CHAT) {
            if (user.permissions == null || user.permissions?.isAdmin != AppConstants.YesNo.YES.value) {
                selectedUser = user
                bottomSheetDialog?.show()
            }
        }
    }

    /**
     * The two checks are independent: the first matches the current user's own row, the second any
     * user with userType 1. When both match, openUserProfile is called for each.
     */
    override fun onUserSelected(chatUser: ChatUser) {
        if (presenter.canViewOwnProfile() && chatUser.userId == this.presenter.getCurrentUser().id) {
            openUserProfile(chatUser.userId)
        }
        if (presenter.canViewAllProfiles() && chatUser.userType == 1) {
            openUserProfile(chatUser.userId)
        }
    }

    /**
     * ConfirmDialog gets the constant 3, the delete icon and an empty negative caption. The sheet
     * is dismissed right after the dialog opens, and selectedUser stays set for the listener.
     */
    private fun confirmRemoveFaculty(option1: TextView, it: View) {
        val title = option1.context.getString(R.string.remove_confirmation)
        val desc = option1.context.getString(R.string.are_you_sure_wanna_remove_faculty_from_gp)
        val positionBtnCaption: String = option1.context.getString(R.string.delete_caps)
        val negativeBtnCaption = ""
        ConfirmDialog(
            this,
            3,
            R.drawable.ic_delete_dialog,
            title,
            desc,
            positionBtnCaption,
            RemoveFacultyListener(this),
            false,
            negativeBtnCaption
        ).show()
        bottomSheetDialog?.dismiss()
    }

    /**
     * The same dialog as confirmRemoveFaculty, but with the positive caption given as a literal
     * instead of a string resource, and with the participant listener.
     */
    private fun confirmRemoveParticipant(option1: TextView, it: View) {
        val title = option1.context.getString(R.string.remove_confirmation)
        val desc = option1.context.getString(R.string.are_you_sure_wanna_remove_participant_from_gp)
        val positionBtnCaption = "DELETE"
        val negativeBtnCaption = ""
        ConfirmDialog(
            this,
            3,
            R.drawable.ic_delete_dialog,
            title,
            desc,
            positionBtnCaption,
            RemoveParticipantListener(this, option1),
            false,
            negativeBtnCaption
        ).show()
        bottomSheetDialog?.dismiss()
    }

    /**
     * Permission comes from the conversation, not from the selected user. The new value flips
     * canReply: 1 becomes 0, and any other value, including -1 or null, becomes 1.
     */
    private fun toggleReplyPermission(view: View) {
        val canTurnOffReplies: Boolean = conversation?.permissions?.canTurnOffReply == AppConstants.YesNo.YES.value
        if (canTurnOffReplies) {
            selectedUser?.userId?.let { userId ->
                conversationId?.let { conversationId ->
                    presenter.updateReplyPermission(
                        conversationId, userId,
                        if (selectedUser?.permissions?.canReply == 1) 0 else 1
                    )
                }
            }
        } else {
            // Without the conversation's canTurnOffReply set to YES, nothing is sent and only a
            // message is shown; the sheet closes either way.
            showMessageRes(R.string.you_dont_have_required_permission)
        }
        bottomSheetDialog?.dismiss()
    }


    private fun dismissBottomSheet(view: View) {
        bottomSheetDialog?.dismiss()
    }

    /**
     * Reloads from the first page while keeping whatever is in the search box as the query.
     */
    override fun refreshParticipants() {
        conversationId?.let { conversationId ->
            presenter.loadParticipants(true, conversationId, searchView?.text.toString())
        }
    }

    /**
     * In new-group mode, back always returns RESULT_OK with the selection and typed name, so the
     * caller keeps edits made here.
     */
    override fun onBackPressed() {
        if (uiType == UI_TYPE_NEW_GROUP_CHAT) {
            val intent = Intent().apply {
                putExtra(
                    EXTRA_SELECTED_ITEMS, selectedItems
                )
                putExtra(PARAM_GROUP_NAME, binding.etGroupName.text.toString())
            }
            setResult(RESULT_OK, intent)
            finish()
        } else {
            if (groupNameUpdated) {
                val intent = Intent().apply {
                    // This key is a literal string, so the receiving screen must read this exact
                    // spelling.
                    putExtra("EXT_TO_UPDATE_CONVERSTAION", true)
                }
                setResult(RESULT_OK, intent)
                finish()
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * A nested class with an explicit activity reference, so it can read the activity's private
     * adminFlag. A positive click acts only in edit mode, or in chat-info mode for admins, and
     * does nothing in any other mode.
     */
    class RemoveParticipantListener(
        private val activity: CreateGroupActivity, private val view: TextView
    ) :
        ConfirmDialog.ConfirmDialogListener {
        override fun onPositiveClick(requestCode: Int) {
            if (activity.uiType == UI_TYPE_EDIT_GROUP_CHAT || (activity.adminFlag == AppConstants.YesNo.YES.value && activity.uiType == UI_TYPE_CHAT_INFO)) {
                // Also needs the conversation's own canDeleteMembers to be YES; otherwise an error
                // message is shown and nothing is sent.
                if (activity.conversation?.permissions != null && activity.conversation?.permissions?.canDeleteMembers == AppConstants.YesNo.YES.value) {
                    activity.selectedUser?.userId?.let { userId ->
                        activity.conversationId?.let { conversationId ->
                            activity.presenter.removeUser(
                                conversationId, userId
                            )
                        }
                    }
                } else {
                    activity.showErrorMessage(view.context.getString(R.string.you_dont_have_required_permission))
                }
            }
        }

        override fun onNegativeClick(requestCode: Int) {}
    }

    /**
     * Makes no permission check of its own; it depends on setupBottomSheetOptions offering
     * remove-faculty only when canDeleteMembers is YES.
     */
    class RemoveFacultyListener(private val activity: CreateGroupActivity) :
        ConfirmDialog.ConfirmDialogListener {

        override fun onPositiveClick(requestCode: Int) {
            activity.selectedUser?.userId?.let { userId ->
                activity.conversationId?.let { conversationId ->
                    activity.presenter.removeUser(
                        conversationId, userId
                    )
                }
            }

        }

        override fun onNegativeClick(requestCode: Int) {
        }

    }

    /**
     * The user id is sent as a String extra, not an Int.
     */
    fun openUserProfile(userId: Int) {
        val intent = Intent(this, UserProfileActivity::class.java).apply {
            putExtra(EXTRA_USER_ID, userId.toString())
        }
        startActivity(intent)
    }


    /**
     * The UI_TYPE values are private, so callers must pass the matching raw ints (1, 2, 3, 5, 8)
     * as PARAM_UI_TYPE. REQUEST_CODE_MANAGE_PARTICIPANT is the code onActivityResult checks after
     * SelectRecipientActivity returns.
     */
    companion object {
        const val PARAM_UI_TYPE = "PARAM_UI_TYPE"
        const val PARAM_CONVERSATION_ID = "PARAM_CONVERSATION_ID"
        const val PARAM_IS_ADMIN = "PARAM_IS_ADMIN"
        const val PARAM_CAN_ADD_MEMBERS = "PARAM_CAN_ADD_MEMBERS"
        const val PARAM_CAN_DELETE_MEMBERS = "PARAM_CAN_DELETE_MEMBERS"
        const val PARAM_CONVERSATION = "PARAM_CONVERSATION"
        const val PARAM_GROUP_NAME = "PARAM_GROUP_NAME"
        const val PARAM_PARTICIPANT_LIST = "PARAM_PARTICIPANT_LIST"
        const val EXTRA_RESULT_INTENT = "extra_result_intent"
        const val EXTRA_SELECTED_ITEMS = "extra_selected_items"
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_COURSE_CHAT = "extra_is_course_chat"
        const val EXTRA_TYPE = "extra_type"
        const val EXTRA_USER_ID = "EXTRA_USER_ID"
        const val REQUEST_CODE_MANAGE_PARTICIPANT = 102
        private const val UI_TYPE_NEW_GROUP_CHAT = 1
        private const val UI_TYPE_EDIT_GROUP_CHAT = 2
        private const val UI_TYPE_ADD_GROUP_PARTICIPANT = 3
        private const val UI_TYPE_BATCH_ADD_FACULTY = 5
        private const val UI_TYPE_CHAT_INFO = 8
    }
}
