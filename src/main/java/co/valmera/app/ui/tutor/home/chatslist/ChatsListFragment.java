/*
 * Shows the chat home: a vertical, paged list of conversations and two horizontal strips, one for
 * groups and one for recent chats. Each list has its own ConversationAdapter, and the injected
 * presenter fills them through the ChatListView callbacks. onAttach reads the arguments and the
 * host listener, and onCreateView inflates the binding and calls setupSearch, which creates the
 * presenter link and the disposables that setUp later adds to, so setUp needs setupSearch to have
 * run. Socket events from the application's event bus are posted to the main thread, where they
 * add, update or remove rows and show typing and online markers. Search text passes through a
 * debounced subject before the conversation list is reloaded.
 */
package co.valmera.app.ui.tutor.home.chatslist;

import adapters.ConversationAdapter;
import adapters.ConversationAdapterStyle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.R;
import co.valmera.app.data.model.chat.DbMessage;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.data.model.chatV2.BottomSheetOption;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.ConversationModelV2;
import co.valmera.app.data.model.chatV2.TutorListItemModel;
import co.valmera.app.data.model.chatV2.events.BaseSocketEvent;
import co.valmera.app.data.model.chatV2.events.ConversationSocketEvent;
import co.valmera.app.data.model.chatV2.events.MessageSocketEvent;
import co.valmera.app.data.model.chatV2.events.OnlineOfflineSocketEvent;
import co.valmera.app.data.model.chatV2.events.TypingSocketEvent;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;

import events.GroupCreatedSocketEvent;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import chat.ChatListView;
import chat.ChatPresenter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import analytics.AnalyticsTracker;

import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.BaseFragment;

import utils.ViewUtils;

import utils.AppConstants;
import utils.DeeplinkNavigator;
import utils.ErrorLogger;
import utils.ImageLoader;

import databinding.ChatsListBinding;

import chat.ChatRepository;

/**
 * Passes itself as the listener to all three adapters, so a tap in any list reaches the same
 * fragment methods, and the presenter drives it through the ChatListView callbacks.
 */
public class ChatsListFragment extends BaseFragment implements ChatListView,
        ConversationAdapter.ConversationAdapterListener {

    /**
     * TAG labels log lines. PARAM_MESSAGE is the argument key under which newInstanceWithMessage
     * stores the parcelled message.
     */
    public static final String TAG = ChatsListFragment.class.getSimpleName(), PARAM_MESSAGE = "param_message";
    /**
     * Argument key for performApiWork; onAttach reads it with a default of false.
     */
    private static final String TO_PERFORM_API_WORK = "TO_PERFORM_API_WORK";

    /**
     * Argument key for conversationType; onAttach reads it with a default of 1.
     */
    private static final String EXTRA_COVERSATION_TYPE = "EXTRA_COVERSATION_TYPE";

    /**
     * Starts true, but onAttach overwrites it whenever arguments exist. newInstanceWithMessage
     * sets arguments without this key, so such a fragment ends up with false.
     */
    public boolean performApiWork = true;

    @Inject
    public ChatPresenter<ChatListView> presenter;

    /**
     * chatAdapter backs the vertical main list, while groupAdapter and recentAdapter back the
     * horizontal strips. setUp creates all three only in the non-guest branch, so they stay null
     * for guests.
     */
    public ConversationAdapter chatAdapter, groupAdapter, recentAdapter;

    public ChatsListFragmentListener listener;

    /**
     * bottomSheetOptions is copied from the first non-empty options list. optionsSheet is built
     * once from that copy and reused afterwards.
     */
    public ArrayList<BottomSheetOption> bottomSheetOptions;
    public BottomSheetDialog optionsSheet;

    public ChatsListBinding binding;

    /**
     * First help video whose type matches the chat type, chosen by setupHelpBanner; while it is
     * null the banner stays hidden.
     */
    public HelpVideoData helpVideo = null;

    public Handler handler;
    /**
     * Created in setupSearch and null before that. It holds the search debounce and the socket
     * subscription, and both lifecycle teardown methods dispose it.
     */
    public io.reactivex.disposables.CompositeDisposable disposables = null;

    /**
     * Carries query text from the search box and from tab changes into the debounced search
     * stream.
     */
    public io.reactivex.subjects.PublishSubject<String> subject = null;

    /**
     * Taken from the application's data manager in onAttach and fetched again in onResume before
     * connecting.
     */
    public ChatRepository chatRepository;

    /**
     * Id of the conversation last opened through openConversation. It is handed to addConversation
     * for incoming rows, and onResume clears it.
     */
    public String openConversationId;

    /**
     * Type 1 is the default. With type 2, setUp swaps in the student-group empty texts and
     * setupHelpBanner returns without touching the banner.
     */
    public int conversationType = 1;

    public ChatsListFragment() {
        // Required empty public constructor
    }

    /**
     * Only the message goes into the arguments. As a result, onAttach sets performApiWork to false
     * and conversationType to its default of 1.
     */
    public static ChatsListFragment newInstanceWithMessage(DbMessage message) {
        Bundle args = new Bundle();
        args.putParcelable(PARAM_MESSAGE, message);
        ChatsListFragment fragment = new ChatsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ChatsListFragment newInstance(boolean performApiWork) {
        Bundle args = new Bundle();
        ChatsListFragment fragment = new ChatsListFragment();
        args.putBoolean(TO_PERFORM_API_WORK, performApiWork);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * newInstance always attaches a bundle, so the type is added to that same bundle; onAttach
     * reads both values from it later.
     */
    public static ChatsListFragment newInstanceWithType(boolean performApiWork, int conversationType) {
        ChatsListFragment fragment = newInstance(performApiWork);
        if (fragment.getArguments() != null) {
            fragment.getArguments().putInt(EXTRA_COVERSATION_TYPE, conversationType);
        }
        return fragment;
    }


    /**
     * Guests only get a sign-up view: the list and header views are hidden and swipe refresh is
     * disabled. No adapter, search, socket subscription or load is set up for them. Everyone else
     * gets the three lists, search, the help banner, the socket subscription and possibly the
     * first load.
     */
    @Override
    public void setUp(View view) {
        if (presenter.isGuest()) {
            view.findViewById(R.id.tv_sub_title).setVisibility(View.GONE);
            view.findViewById(R.id.llMessagesHeader).setVisibility(View.GONE);
            view.findViewById(R.id.tvEmptyTitle).setVisibility(View.GONE);
            view.findViewById(R.id.bt_signup).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_nochat_common).setVisibility(View.GONE);
            view.findViewById(R.id.iv_nochat_guest).setVisibility(View.VISIBLE);
            view.findViewById(R.id.bt_signup).setOnClickListener(this::onSignupClick);
            binding.llHeader.setVisibility(View.GONE);
            binding.swipeRefreshLayout.setEnabled(false);
        } else {
            // When the user is not logged in, the subtitle is hidden and the profile check is
            // skipped.
            if (!presenter.isLoggedIn())
                view.findViewById(R.id.tv_sub_title).setVisibility(View.GONE);
            else {
                // The profile prompt appears only if the presenter asks for an update and both the
                // stored mobile and email are empty.
                if (presenter.needsProfileUpdate() && ViewUtils.isNullOrEmpty(presenter.getUserPreferences().getMobile())
                        && ViewUtils.isNullOrEmpty(presenter.getUserPreferences().getEmail())) {
                    presenter.promptProfileUpdate();
                }
                if(conversationType == 2){
                    ((TextView) view.findViewById(R.id.tvEmptyTitle)).setText(R.string.no_student_group_yet);
                    ((TextView) view.findViewById(R.id.tv_sub_title)).setText(R.string.students_will_be_able_to_create_study_group);
                }
            }
            // The groups and recent strips are wired before the main list. All three share the
            // same pagination rule.
            setupGroupsList();
            setupRecentList();
            binding.rvChats.setHasFixedSize(true);
            binding.rvChats.setLayoutManager(new LinearLayoutManager(getActivity()));
            chatAdapter = new ConversationAdapter(requireActivity(), new ArrayList<>(), this, new ConversationAdapterStyle.VerticalStyle());
            binding.rvChats.setAdapter(chatAdapter);
            // Loads the next page once the last row is visible. For example, with 20 rows the last
            // visible index 19 plus 1 equals the count of 20, so the next page is requested with
            // reset false and the current query. The loading and has-more checks stop repeated
            // scroll callbacks from sending duplicate requests.
            binding.rvChats.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (recyclerView.getLayoutManager() != null && (((LinearLayoutManager) recyclerView.getLayoutManager())
                            .findLastVisibleItemPosition() + 1 == binding.rvChats.getAdapter().getItemCount())) {
                        if (!presenter.isConversationsLoading() && presenter.hasMoreConversations()) {
                            presenter.loadConversations(false, binding.searchView.getQuery().toString());
                        }
                    }
                }
            });
            // A pull to refresh goes through resetSearch, which does nothing while the fragment is
            // not visible or conversations are still loading.
            binding.swipeRefreshLayout.setOnRefreshListener(this::resetSearch);
            setupSearchView();
            setupHelpBanner();
            // Events are observed on the main thread and dispatched by instanceof. The checks are
            // separate ifs, so an event matching more than one type would reach each matching
            // handler.
            disposables.add(((ValmeraApplication) requireActivity().getApplicationContext()).getSocketEventBus()
                    .toObservable().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseSocketEvent>() {
                        @Override
                        public void accept(BaseSocketEvent event) {
                            if (event instanceof ConversationSocketEvent) {
                                ConversationSocketEvent conversationSocketEvent = (ConversationSocketEvent) event;
                                handleConversationEvent(conversationSocketEvent);
                            }

                            if (event instanceof TypingSocketEvent) {
                                TypingSocketEvent typingEvent = (TypingSocketEvent) event;
                                handleTypingEvent(typingEvent);
                            }

                            if (event instanceof OnlineOfflineSocketEvent) {
                                OnlineOfflineSocketEvent onlineEvent = (OnlineOfflineSocketEvent) event;
                                handleOnlineEvent(onlineEvent);
                            }

                            // After a group is created, the full reload waits one second, a toast
                            // is shown, and the chat window opens on the new conversation id.
                            if (event instanceof GroupCreatedSocketEvent) {
                                GroupCreatedSocketEvent groupEvent = (GroupCreatedSocketEvent) event;
                                mainHandler.postDelayed(ChatsListFragment.this::resetSearch, 1000);
                                showToast(getString(R.string.group_created_successfully));
                                startActivity(new Intent(ChatsListFragment.this.requireActivity(), ChatWindowActivity.class).putExtra("PARAM_CONVERSATION_ID", groupEvent.getConversationId()));
                            }

                            if (event instanceof MessageSocketEvent) {
                                handleMessageEvent((MessageSocketEvent) event);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            Log.d(TAG, throwable.getMessage());
                        }
                    }));
            handler = new Handler();
            // The first load runs when performApiWork is set, or when the fragment is visible
            // while isVisibleToUser reports false.
            if (performApiWork || (isVisible() && !isVisibleToUser())) {
                loadData();
            }
            setupSearchClick();
        }
    }

    public final void setupSearchClick() {
        binding.llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandSearch();
            }
        });
    }

    /**
     * Besides search, this injects the presenter, attaches the view, sets the conversation type
     * and creates the disposables container. onCreateView calls it, and setUp relies on everything
     * it creates.
     */
    public final void setupSearch(View rootView) {
        getFragmentComponent().inject(this);
        presenter.attachView(this);
        presenter.setConversationType(conversationType);
        subject = io.reactivex.subjects.PublishSubject.create();
        disposables = new io.reactivex.disposables.CompositeDisposable();
        // Only the last text after 750 ms without a new change reaches searchChats. Typing "math"
        // quickly therefore sends a single request for "math".
        disposables.add(subject
                .debounce(750, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(query -> searchChats(query), Throwable::printStackTrace));
    }

    /**
     * The recent strip pages with reset false and no query, using the same last-row check as the
     * main list.
     */
    public final void setupRecentList() {
        recentAdapter = new ConversationAdapter(requireContext(), new ArrayList<>(0), ChatsListFragment.this, new ConversationAdapterStyle.HorizontalStyle());
        binding.rvRecentChats.setAdapter(recentAdapter);
        binding.rvRecentChats.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.rvRecentChats.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getLayoutManager() != null && (((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findLastVisibleItemPosition() + 1 == binding.rvRecentChats.getAdapter().getItemCount())) {
                    if (!presenter.isRecentsLoading() && presenter.hasMoreRecents()) {
                        presenter.loadRecents(false);
                    }
                }
            }
        });
    }

    /**
     * The groups strip works like the recent strip but uses the presenter's group paging state.
     */
    public final void setupGroupsList() {
        groupAdapter = new ConversationAdapter(requireContext(), new ArrayList<>(0), ChatsListFragment.this, new ConversationAdapterStyle.HorizontalStyle());
        binding.rvGroups.setAdapter(groupAdapter);
        binding.rvGroups.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.rvGroups.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getLayoutManager() != null && (((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findLastVisibleItemPosition() + 1 == binding.rvGroups.getAdapter().getItemCount())) {
                    if (!presenter.isGroupsLoading() && presenter.hasMoreGroups()) {
                        presenter.loadGroups(false);
                    }
                }
            }
        });
    }

    /**
     * If the presenter has no help videos, the banner is left as it is. Otherwise the first
     * chat-type entry is picked. The banner is shown only when such an entry exists and the user
     * is logged in, and its click handler is set either way.
     */
    public final void setupHelpBanner() {
        if(conversationType == 2){
            return;
        }
        if (presenter.getHelpVideos() != null) {
            for (HelpVideoData vd : presenter.getHelpVideos()) {
                if (vd != null && vd.getType().equals(AppConstants.HelpVideoType.CHAT.getValue())) {
                    helpVideo = vd;
                    break;
                }
            }

            if (helpVideo == null || !presenter.isLoggedIn()) {
               binding.layoutHelpVideo.getRoot().setVisibility(View.GONE);
            } else {
                 binding.layoutHelpVideo.getRoot().setVisibility(View.VISIBLE);
                 binding.layoutHelpVideo.tvHelpVideo.setText(helpVideo.getButtonText());
            }
            binding.layoutHelpVideo.getRoot().setOnClickListener(this::openHelpVideo);
        }
    }

    /**
     * The throws clause fits RxJava's Consumer, whose accept may throw. Reset true replaces the
     * list with the results for the query.
     */
    private void searchChats(String query) throws Exception {
            presenter.loadConversations(true, query);
    }

    /**
     * Empty text is ignored, so the subtitle keeps whatever it showed before.
     */
    @Override
    public void showSubtitle(String text) {
        if (!TextUtils.isEmpty(text)) {
            if (binding.tvSubtitle.getVisibility() == View.GONE)
                binding.tvSubtitle.setVisibility(View.VISIBLE);
            binding.tvSubtitle.setText(text);
        }
    }

    /**
     * Opening the search widens it to full width and hides the title, and closing it shows the
     * title again. Every text change is pushed to the subject, and returning false on submit
     * leaves the widget's default handling in place.
     */
    public final void setupSearchView() {
        ((View) binding.searchView.findViewById(R.id.search_plate)).setBackgroundColor(getResources().getColor(R.color.white));
        binding.searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.searchView.setMaxWidth(Integer.MAX_VALUE);
                binding.tvTitle.setVisibility(View.GONE);
            }
        });
        binding.searchView.setOnCloseListener(this::onSearchClosed);
        binding.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                subject.onNext(newText);
                return true;
            }
        });
    }

    /**
     * Returning false lets SearchView run its own close behaviour after the title is restored.
     */
    private boolean onSearchClosed() {
        binding.tvTitle.setVisibility(View.VISIBLE);
        return false;
    }

    private void onSignupClick(View v) {
        openLoginRegistration();
    }

    private void openHelpVideo(View v) {
        DeeplinkNavigator.INSTANCE.openHelpVideo(getActivity(), helpVideo);
    }

    /**
     * Sets the typing marker on the main list; a pending TypingIndicatorTask clears it later.
     */
    private void showTyping(TypingSocketEvent event) {
        chatAdapter.setTyping(event, true);
    }

    /**
     * TimerTask is a Runnable, so the task is posted on the main handler rather than run by a
     * Timer. It clears the typing marker for the event it last received.
     */
    public class TypingIndicatorTask extends TimerTask {
        public TypingSocketEvent event;

        public void setEvent(TypingSocketEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            chatAdapter.setTyping(event, false);
        }
    }

    /**
     * A single shared task means at most one typing clear is pending at any time.
     */
    public TypingIndicatorTask typingTask = new TypingIndicatorTask();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The marker is shown at once and any pending clear is cancelled and rescheduled for three
     * seconds later with the new event. Events at 0 s and 1 s therefore give a single clear at 4
     * s, for the second event.
     */
    public final void handleTypingEvent(TypingSocketEvent event) {
        this.mainHandler.post(() -> ChatsListFragment.this.showTyping(event));

        mainHandler.removeCallbacks(typingTask);
        typingTask.setEvent(event);
        mainHandler.postDelayed(typingTask, 3000);
    }

    /**
     * Three event types are matched case-insensitively: add, permissions and delete; any other
     * type is ignored. For add, the unread count is zeroed when the current user wrote the last
     * message, the row is added, and the last message is reported as "receive" through the
     * repository.
     */
    public final void handleConversationEvent(ConversationSocketEvent event) {
        if (!TextUtils.isEmpty(event.getType()) && event.getType().equalsIgnoreCase("add")
                && event.getConversation() != null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (event.getConversation().getLastMessageDetails().getLastMessageCreatedBy() == presenter.getUserPreferences()
                            .getUserId()) {
                        event.getConversation().setUnreadMessageCount(0);
                    }
                    ChatsListFragment.this.chatAdapter.addConversation(event.getConversation(), openConversationId);
                    chatRepository.updateMessageStatus(event.getConversation().getConversationId(), event.getConversation().getLastMessageDetails()
                            .getLastMessageId(), "receive");
                   if(chatAdapter != null) setEmptyState(chatAdapter.getItemCount() <= 0);
                }
            });
        }

        // A permissions event replaces the matching row and recomputes the empty state.
        if (!TextUtils.isEmpty(event.getType()) && event.getType().equalsIgnoreCase("permissions")
                && event.getConversation() != null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.updateConversation(event.getConversation());
                    if(chatAdapter.getItemCount() <= 0)
                        setEmptyState(true);
                    else setEmptyState(false);
                }
            });
        }

        // A delete event removes the id from the groups strip and the main list, but not from the
        // recent strip.
        if (!TextUtils.isEmpty(event.getType()) && event.getType().equalsIgnoreCase("delete")) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    groupAdapter.removeConversation(event.getConversationId());
                    chatAdapter.removeConversation(event.getConversationId());
                }
            });
        }
    }

    /**
     * Posts the message update to the main list so its row shows the new message.
     */
    public final void handleMessageEvent(MessageSocketEvent event) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                chatAdapter.updateMessage(event);
            }
        });
    }

    /**
     * Online status is updated in the groups strip and the main list, but not in the recent strip.
     */
    public final void handleOnlineEvent(OnlineOfflineSocketEvent event) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                groupAdapter.updateOnlineStatus(event);
                chatAdapter.updateOnlineStatus(event);
            }
        });

    }

    /**
     * Fills the groups strip. The loading flag is cleared first so paging can ask again. The
     * section is hidden while the strip has no rows.
     */
    @Override
    public void showConversations(boolean reset, ArrayList<Conversation> chats, String seeMoreText) {
        presenter.setGroupsLoading(false);
        if (reset)
            groupAdapter.clear();
        groupAdapter.addAll(chats);
        if (!TextUtils.isEmpty(seeMoreText))
            binding.tvGroupsTitle.setText(seeMoreText);
        if (groupAdapter.getItemCount() == 0) {
            binding.llGroups.setVisibility(View.GONE);
        } else {
            binding.llGroups.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow for the recent strip: clear the loading flag, optionally reset, set the title,
     * append, then show or hide the section.
     */
    @Override
    public void showRecentConversations(boolean reset, ArrayList<Conversation> chats, String seeMoreText) {
        presenter.setRecentsLoading(false);
        if (reset)
            recentAdapter.clear();
        if (!TextUtils.isEmpty(seeMoreText))
            binding.tvRecentTitle.setText(seeMoreText);
        recentAdapter.addAll(chats);
        if (recentAdapter.getItemCount() == 0) {
            binding.llRecentChats.setVisibility(View.GONE);
        } else {
            binding.llRecentChats.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the main list. A null conversation list leaves the existing rows in place, though a
     * reset still empties them. The student-groups link is shown only when the response carries a
     * non-empty title, and tapping it opens its deeplink if one is set.
     */
    @Override
    public void showConversationResponse(boolean reset, ConversationModelV2.ConversationResponse response, String seeMoreText) {
        presenter.setConversationsLoading(false);
        if (reset)
            chatAdapter.clear();
        if (response.getConversationList() != null)
            chatAdapter.addAll(response.getConversationList());
        if (!TextUtils.isEmpty(seeMoreText))
            binding.tvChatsTitle.setText(seeMoreText);
        if(response.getStudentGroups() != null && !TextUtils.isEmpty(response.getStudentGroups().getTitle())) {
            binding.tvStudentGroups.setVisibility(View.VISIBLE);
            binding.tvStudentGroups.setText(response.getStudentGroups().getTitle());
            binding.tvStudentGroups.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(response.getStudentGroups().getDeeplink() != null){
                        DeeplinkNavigator.DeeplinkHandler.openDeeplink(requireContext(), response.getStudentGroups().getDeeplink(), null);
                    }
                }
            });
        }
        if (chatAdapter.getItemCount() <= 0) {
            setEmptyState(true);
        } else {
            setEmptyState(false);
        }
    }

    /**
     * The host activity must implement ChatsListFragmentListener, otherwise attaching throws.
     * Argument values are read here, so they are known before any view exists.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        chatRepository = ((ValmeraApplication) context.getApplicationContext()).getDataManager();
        if (context instanceof ChatsListFragmentListener) {
            listener = (ChatsListFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }

        if (getArguments() != null) {
            performApiWork = getArguments().getBoolean(TO_PERFORM_API_WORK, false);
            conversationType = getArguments().getInt(EXTRA_COVERSATION_TYPE, 1);
        }
    }

    /**
     * setupSearch runs right after inflation, so the presenter and disposables exist once the view
     * is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = ChatsListBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        setupSearch(view);
        return view;
    }

    /**
     * A disposed CompositeDisposable disposes anything added to it later, so each new view gets a
     * fresh container from setupSearch.
     */
    @Override
    public void onDestroyView() {
        if (disposables != null) {
            disposables.dispose();
        }
        super.onDestroyView();
    }

    /**
     * The isDisposed check skips a second dispose after onDestroyView has already done it, and the
     * presenter is detached here.
     */
    @Override
    public void onDestroy() {
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
        if (presenter != null) {
            presenter.onDetach();
        }
        super.onDestroy();
    }

    public void onEmptyHook() {
    }

    /**
     * Guests skip everything here. Otherwise the tab listener is set when the host allows it, the
     * opened-conversation id is cleared, groups and recents are reloaded, and the repository
     * connects when chat is enabled or the user is logged in.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (presenter.isGuest()) return;

        if (isVisibleToUser() && listener.shouldSubscribeTabs()) {
            subscribeTabChanges();
        }

        openConversationId = null;
        presenter.loadGroups(true);
        presenter.loadRecents(true);
        if (presenter.getUserPreferences().getChatEnabled() == AppConstants.YesNo.YES.getValue() || presenter.isLoggedIn()) {
            chatRepository = ((ValmeraApplication) requireActivity().getApplication()).getDataManager();
            chatRepository.connect(presenter.getAuthToken(), presenter.getDataManager().getOrgId());
        }
    }

    /**
     * Only request code 1, when not denied permanently, shows the camera and storage toast.
     */
    public void onPermissionDenied(int requestCode, boolean forever) {
        if (requestCode == 1 && !forever) {
            showToast(getString(R.string.camera_storage_permission_required_for_chat));
        }
    }

    /**
     * Loads all three lists only while isVisibleToUser is false, then calls markVisible(true).
     */
    @Override
    public void loadData() {
        if (presenter == null) return;
        if (!isVisibleToUser()) {
            presenter.loadConversations(true, "");
            presenter.loadGroups(true);
            presenter.loadRecents(true);
        }
        markVisible(true);
    }

    /**
     * Reloads all three lists with an empty query and collapses the search view. It is skipped
     * while the fragment is not visible or a conversation load is running.
     */
    public final void resetSearch() {
        if (!isVisibleToUser() || presenter.isConversationsLoading()) return;
        presenter.loadConversations(true, "");
        presenter.loadGroups(true);
        presenter.loadRecents(true);
        if (binding.searchView != null)
            binding.searchView.setIconified(true);
    }

    private void onTutorsClick(List<TutorListItemModel> data, View v) {
        showTutorMenu(data, v);
    }

    /**
     * When the chats tab becomes active, the current search query is pushed into the search stream
     * and goes through the same debounce.
     */
    private void onHomeTabChanged(String tabTitle, String previousTab) {
        // Compares against the localized tab title, so the match depends on the current string
        // resource.
        if (tabTitle.equals(getString(R.string.view_pager_home_chats))) {
            subject.onNext(binding.searchView.getQuery().toString());
        }
    }

    public void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            binding.llNoChats.setVisibility(View.VISIBLE);
        } else {
            binding.llNoChats.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        binding.swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        binding.swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Reloads everything only when the search box exists and its query is empty.
     */
    public void clearSearchIfEmpty() {
        if (presenter != null && binding.searchView != null && ViewUtils.isEmptyText(binding.searchView.getQuery().toString())) {
            presenter.loadConversations(true, "");
            presenter.loadGroups(true);
            presenter.loadRecents(true);
        }
    }

    /**
     * Adds one menu item per tutor, labelled with the name; each click handler holds its own tutor
     * item.
     */
    public void showTutorMenu(List<TutorListItemModel> data, View v) {
        PopupMenu popupMenu = new PopupMenu(requireContext(), v);
        for (TutorListItemModel item : data) {
            popupMenu.getMenu().add(item.getName()).setOnMenuItemClickListener(menuItem -> onTutorMenuItemClick(item, menuItem));
        }
        popupMenu.show();
    }

    /**
     * Stores the chosen tutor in user preferences, reloads the lists, updates the header, and
     * disconnects and reconnects the repository with the same token and org id. Returning true
     * marks the click as handled.
     */
    private boolean onTutorMenuItemClick(TutorListItemModel item, MenuItem menuItem) {
        ChatsListFragment.this.showLoading();
        presenter.getUserPreferences().setSelectedTutorId(item.getTutorId());
        presenter.getUserPreferences().setSelectedId(item.getId());
        presenter.getUserPreferences().setSelectedImageUrl(item.getImageUrl());
        presenter.getUserPreferences().setSelectedName(item.getName());
        resetSearch();
        binding.tvTutorName.setText(item.getName());
        ImageLoader.loadImage(binding.ivTutor, item.getImageUrl());
        chatRepository.disconnect();
        chatRepository.connect(presenter.getAuthToken(), presenter.getDataManager().getOrgId());
        return true;
    }

    /**
     * Sends guests to login or registration through a deeplink with a fixed screen name and
     * parameter.
     */
    public final void openLoginRegistration() {
        DeeplinkModel deeplinkModel = new DeeplinkModel();
        deeplinkModel.setScreen("UTIL_LOGIN_REGISTRATION");
        deeplinkModel.setParamOne("level_0");
        DeeplinkNavigator.DeeplinkHandler.openDeeplink(requireContext(), deeplinkModel, AppConstants.UserType2.GUEST.getValue());
    }

    /**
     * The catch also covers a host that is not a BaseActivity or a missing activity; the error is
     * only logged.
     */
    public void subscribeTabChanges() {
        try {
            ((BaseActivity) getActivity()).setTabChangeListener(((tabTitle, previousTab) -> onHomeTabChanged(tabTitle, previousTab)));
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * The id is remembered before launching. The chat window gets the conversation, an online flag
     * and a participant built from the conversation's name and image, and request code 6022 brings
     * the result back to onActivityResult.
     */
    @Override
    public void openConversation(Conversation conversation) {
        openConversationId = conversation.getConversationId();
        Intent intent = new Intent(getActivityContext(), ChatWindowActivity.class);
        intent.putExtra("Conversation_Parcel", conversation);
        intent.putExtra("PARAM_IS_ONLINE", conversation.isOnline() == 1);
        DbParticipant participant = new DbParticipant();
        participant.setImageUrl(conversation.getConversationImage());
        participant.setName(conversation.getConversationName());
        intent.putExtra("Participant_Parcel", participant);
        intent.putExtra("PARAM_CONVERSATION_ID", conversation.getConversationId());
        startActivityForResult(intent, 6022);

    }

    @Override
    public void updateConversation(Conversation conversation) {
        // Null adapter or conversation means nothing happens.
        if (chatAdapter != null && conversation != null) {
            chatAdapter.updateConversation(conversation);
        }
    }

    /**
     * The FAB is shown for any non-empty list. Only the first such list is copied and turned into
     * the sheet, so later lists only toggle the FAB. An empty or null list hides the FAB but keeps
     * the sheet.
     */
    @Override
    public void showBottomSheetOptions(ArrayList<BottomSheetOption> options) {
        if (options != null && options.size() > 0) {
            binding.fabOptions.show();
            if (bottomSheetOptions == null) {
                bottomSheetOptions = new ArrayList<>(options);
                setupOptionsSheet();
            }
        } else {
            binding.fabOptions.hide();
        }
    }

    /**
     * Builds the sheet once. Picking an option acts, and dismisses the sheet, only when it carries
     * a deeplink. An analytics failure is logged and does not stop the sheet from opening.
     */
    public final void setupOptionsSheet() {
        if (optionsSheet == null) {
            optionsSheet = new BottomSheetDialog(requireActivity());
            View sheetLayout = requireActivity().getLayoutInflater().inflate(R.layout.layout_bottom_sheet_options, null, false);
            RecyclerView rvOptions = sheetLayout.findViewById(R.id.rvBottomSheetOptions);
            rvOptions.setLayoutManager(new LinearLayoutManager(requireContext()));
            rvOptions.setAdapter(new BottomSheetOptionsAdapter(bottomSheetOptions, new BottomSheetOptionsAdapter.OptionClickListener() {
                @Override
                public void onOptionSelected(DeeplinkModel deeplink) {
                    if (deeplink != null) {
                        DeeplinkNavigator.DeeplinkHandler.openDeeplink(requireContext(), deeplink, null);
                        optionsSheet.dismiss();
                    }
                }
            }));
            TextView tvCancel = sheetLayout.findViewById(R.id.tvCancel);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsSheet.dismiss();
                }
            });
            optionsSheet.setContentView(sheetLayout);
            binding.fabOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   try{
                       sendAnalyticsEvent("chat_plus_icon_click");
                   }catch (Exception ex){
                       ErrorLogger.logError(ex);
                   }
                    optionsSheet.show();
                }
            });
        }
    }

    /** The home's button: the sheet of what the user can start (a chat, a group, a broadcast), once the server gave it. */
    public void startNewChat() {
        // Does nothing until showBottomSheetOptions has built the sheet.
        if (optionsSheet != null) optionsSheet.show();
    }

    /**
     * Acts only while the search is collapsed, so a second tap changes nothing.
     */
    public void expandSearch() {
        if (binding.searchView.isIconified()) {
            binding.tvTitle.setVisibility(View.GONE);
            binding.searchView.setIconified(false);
        }
    }

    /**
     * Adds tutor_id only for logged-in users; the screen name is always "chat".
     */
    public final void sendAnalyticsEvent(String eventName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("screen_name", "chat");
        if(presenter.isLoggedIn()){
            map.put("tutor_id", presenter.getUserPreferences().getTutorId());
        }
        AnalyticsTracker.Analytics.sendEvent(eventName, map, requireContext());
    }

    /**
     * False when the refresh layout is null.
     */
    @Override
    public boolean isRefreshing() {
        return binding.swipeRefreshLayout != null && binding.swipeRefreshLayout.isRefreshing();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case 6022:
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("EXT_TO_UPDATE_CONVERSTAION")) {
                    // With an updated-conversation extra, only that conversation is refreshed by
                    // id and the full reload is skipped.
                    presenter.refreshConversation(data.getStringExtra("PARAM_CONVERSATION_ID"));
                    break;
                }
                // without an updated conversation, reload the list as for 169
            case 169:
                // The reload keeps the current search query, so any active filter stays applied.
                if(resultCode == Activity.RESULT_OK){
                    presenter.loadConversations(true, binding.searchView.getQuery().toString());
                }
                break;
        }
    }

    /**
     * The header shows the tutor stored in preferences, and tapping it opens the menu built from
     * the tutors list passed in.
     */
    @Override
    public void showTutors(List<TutorListItemModel> tutors) {
        if (presenter.getUserPreferences().getSelectedName() != null) {
            binding.tvTutorName.setText(presenter.getUserPreferences().getSelectedName());
            ImageLoader.loadImage(binding.ivTutor, presenter.getUserPreferences().getSelectedImageUrl());
        } else {
            binding.tvTutorName.setText(presenter.getUserPreferences().getSelectedName());
        }
        binding.layoutTutor.setVisibility(View.VISIBLE);
        binding.llSelectTutor.setOnClickListener(v -> onTutorsClick(tutors, v));
    }

    /**
     * Lets the host decide in onResume whether this fragment should listen for home tab changes.
     */
    public interface ChatsListFragmentListener {
        boolean shouldSubscribeTabs();
    }
}
