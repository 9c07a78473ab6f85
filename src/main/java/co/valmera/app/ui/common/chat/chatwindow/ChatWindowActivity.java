/*
 * Runs one chat conversation screen. onCreate resolves or creates the conversation from the launch
 * intent, setupViews builds the reversed message list and input bar, and data requests go to the
 * presenter, which reports back through the ChatWindowView callbacks here such as showConversation
 * and showMessages. Live updates arrive as socket events on the application event bus and are
 * routed by type to the handle*Event methods, most of which ignore events for other conversations.
 * Outgoing text goes through buildOutgoingMessage and chatApi.sendMessage; attachments and voice
 * notes go through presenter.sendFileMessage, a background upload service and the doodle editor.
 * Selection, reply and link-preview state live in fields shared by the bottom sheets, the touch
 * listener and the send path, and chatApi is assigned only in onResume.
 */
package co.valmera.app.ui.common.chat.chatwindow;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.R;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.model.chatV2.Content;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.MessageStatus;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.ParentMessageDetails;
import co.valmera.app.data.model.chatV2.PinnedMessageDetails;
import co.valmera.app.data.model.chatV2.ReportAbusiveChat;
import co.valmera.app.data.model.chatV2.ReportChatModel;
import co.valmera.app.data.model.chatV2.events.BaseSocketEvent;
import co.valmera.app.data.model.chatV2.events.ConversationSocketEvent;
import co.valmera.app.data.model.chatV2.events.MessageSocketEvent;
import co.valmera.app.data.model.chatV2.events.OnlineOfflineSocketEvent;
import co.valmera.app.data.model.chatV2.events.TogglePinChatSocketEvent;
import co.valmera.app.data.model.chatV2.events.TypingSocketEvent;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.chat.SendChatMessageService;
import co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.userprofile.UserProfileActivity;
import co.valmera.app.utils.picker.PickerUtil;

import analytics.AnalyticsTracker;
import utils.AppConstants;
import utils.AttachmentDownloader;
import utils.DateUtils3;
import utils.DeeplinkNavigator;
import utils.ErrorLogger;
import utils.FileUtils;
import utils.ImageLoader;
import utils.LinkPreviewCache;
import utils.PermissionUseCase;
import chatadapter.MessageAdapter;
import chat.ChatRepository;
import chat.MessageSendCallback;
import databinding.ActivityChatWindowBinding;
import dialogs.ActionDialog;
import dialogs.ConfirmDialog;
import callbacks.DownloadCallback;
import kotlin.Unit;
import linkpreview.LinkPreview;
import linkpreview.LinkPreviewCallback;
import linkpreview.LinkPreviewLoader;
import reportchat.ReportChatDialog;
import socketevents.MessageEventDispatcher;
import utils.ViewUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.xprep.library.doodling.DoodleActivity;
import com.xprep.library.doodling.models.SelectedFile;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

/**
 * Implements ChatWindowView so the presenter can push results into the screen, and
 * ReportChatDialog.OnReportListener so the report dialog can hand the chosen reasons back through
 * onReportSubmitted.
 */
public class ChatWindowActivity extends BaseActivity implements ChatWindowView, ReportChatDialog.OnReportListener {

    /**
     * View binding inflated in onCreate. Every UI access goes through it, so no method that
     * touches the views may run before onCreate has set it.
     */
    public ActivityChatWindowBinding binding;
    /**
     * Registered in registerConnectivityReceiver during onCreate and unregistered in onDestroy
     * when non-null.
     */
    public ConnectivityReceiver connectivityReceiver;
    /**
     * Created near the end of onCreate, after setupViews. onDestroy clears every callback still
     * queued on this handler. Handlers created inline with new Handler() elsewhere in the class
     * are separate and are not cleared.
     */
    public Handler handler;

    /**
     * Injected by injectDependencies and attached to this view. It owns the conversation
     * (getConversation2), the participant, the session and logged-in users and the paging state
     * that this class reads.
     */
    public ChatWindowMvpPresenter<ChatWindowView> presenter;
    /**
     * Created in setupViews with an empty list. Position 0 is drawn at the bottom because the
     * layout manager is reversed.
     */
    public MessageAdapter messageAdapter;
    /**
     * Rebuilt each time showConversation runs. Shown from openOptionsSheet only while isSelecting
     * is true.
     */
    public BottomSheetDialog selectionSheet;
    public static final String TAG = "ChatWindowActivity";
    /**
     * True while multi-select is active. A long press sets it; an emptied selection, the sheet's
     * cancel button or a completed copy, delete, pin or reply action clears it. Taps toggle
     * message selection only while it is true.
     */
    public boolean isSelecting = false;
    /**
     * Holds the typing subject subscription and the socket event bus subscription created in
     * setupViews; disposed in onDestroy.
     */
    public io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * Each value emitted here is sent as a typing event for the current conversation through
     * chatApi.
     */
    public io.reactivex.subjects.PublishSubject<String> searchSubject;
    /**
     * Recreated every time an options sheet is opened; the previous instance is cancelled first.
     */
    public BottomSheetDialog moreOptionsSheet;
    public BottomSheetDialog attachmentSheet;
    /**
     * Records whether the hide-up animation was last started on the content card while scrolling,
     * so each scroll direction starts its animation once instead of on every scroll step.
     */
    public boolean areControlsShown = false;
    /**
     * Non-null only between a successful startRecording and stopRecording, which releases it and
     * sets it back to null.
     */
    public MediaRecorder audioRecorder;
    /**
     * Set on each onScrolled call to whether dy was 0. It gates the content-card animations that
     * run on scroll-state changes.
     */
    public boolean isScrollIdle = true;
    /**
     * Kept in step with selectedMessageIds: toggleMessageSelectionAt adds or removes the same
     * message in both, and a long press replaces both with new lists.
     */
    public List<MessageV2> selectedMessages = new ArrayList<>();
    public List<String> selectedMessageIds = new ArrayList<>();
    /**
     * Computed in showConversation from the permissions. When false the input bar is hidden, and
     * sendMessage, onMicClicked and showAttachmentSheet do nothing.
     */
    public boolean canReply = true;
    public LottieAnimationView voiceAnimation;
    /**
     * Holds the local path of the recording in progress. stopRecording sets it to null when the
     * recording is too short, so nothing is sent.
     */
    public Attachment audioAttachment;
    /**
     * Click handler of the content card, kept so the visible-down animation can restore it after
     * the hide-up animation removed it.
     */
    public View.OnClickListener attachmentClickListener;
    public Animation hideUpAnimation;
    public Animation visibleDownAnimation;
    /**
     * Socket and data access object taken from the application in onResume and connected there.
     * Typing, status, pin and send calls all go through it.
     */
    public ChatRepository chatApi;
    /**
     * Details of the message being replied to. buildOutgoingMessage and the file senders attach it
     * while isReplying is true; clearReplyState sets it to null.
     */
    public ParentMessageDetails parentMessageDetails;
    /**
     * Prefill text from the PARAM_DEFAULT_TEXT extra, written into the input at most once (see
     * isDefaultTextApplied).
     */
    public String defaultText;
    /**
     * First image URL of the last link preview that had images. buildOutgoingMessage copies it
     * into the message while a preview is shown.
     */
    public String metaImageUrl;
    /**
     * -1 until showConversation copies the conversation's unread count. After a full reload,
     * showMessages scrolls to this position when it is positive.
     */
    public int unreadCount = -1;
    public LinkPreviewLoader linkPreviewLoader;
    /**
     * Paging cursor: the id of the last element of the most recent page. onScrolled passes it to
     * fetchMessages when the last adapter position comes into view.
     */
    public String lastMessageId = null;
    /**
     * Set by scrollToMessage when the target message is not loaded yet. The next appended page
     * then scrolls to the end of the list, highlights its last message and resets the flag.
     */
    public boolean isScrollPending = false;
    /**
     * Null until known from the intent, showConversation or onConversationCreated. Socket events
     * are compared against it, and onResume publishes it as the application's active conversation
     * id.
     */
    public String conversationId = null;
    /**
     * -1 until showConversation sets it: 4 for one-to-one, and 2, 5, 8 or 3 for groups depending
     * on the conversation source. It chooses the options sheet, the group-info label and the
     * banner text.
     */
    public int conversationUiType = -1;
    public boolean isRecording = false;
    /**
     * Shared guard between updateReplyBanner and restoreDraft, so defaultText is written into the
     * input by whichever runs first and is skipped by the other.
     */
    public boolean isDefaultTextApplied = false;
    /**
     * Set after clear and delete-message results and after group info reports an update.
     * onBackPressed then returns the update extra, and showConversation rebuilds the header
     * participant from the conversation.
     */
    public boolean hasChanged = false;
    /**
     * Both source fields stay -1 unless the screen was launched with a participant parcel. They
     * are passed to every createConversation call.
     */
    public int conversationSource = -1;
    public int conversationSourceId = -1;
    /**
     * Wall-clock time at which recording started; stopRecording uses it to discard clips of 1000
     * ms or less.
     */
    public long recordingStartTime = 0L;
    /**
     * Set to true by showContentCard for content of type video. Only then do scrolling and
     * scroll-state changes animate the content card.
     */
    public boolean isVideoContent = false;
    /**
     * Updated on each scroll event. 0 means the newest row is visible, and handleMessageEvent uses
     * that to keep the list pinned to the newest message.
     */
    public int firstVisiblePosition = 0;

    /**
     * True from choosing Reply in the selection sheet until a message is sent or clearReplyState
     * runs. While true, link previews are neither fetched nor shown.
     */
    public boolean isReplying = false;
    /**
     * True while the preview layout shows a link preview rather than a reply. Emptying the input
     * or closing the preview resets it through clearReplyState.
     */
    public boolean isLinkPreviewShown = false;
    /**
     * Debounce timer for link previews. Each qualifying text change cancels the previous timer and
     * schedules a new fetch 500 ms later on the timer's own thread.
     */
    public Timer typingTimer;
    public final long typingDelayMs = 500L;

    public boolean isGroupFlag = false;
    public boolean isPhotoFlag = false;


    /**
     * Builds the launch intent for chatting with a user whose conversation id is unknown. The
     * participant parcel makes onCreate call fetchConversationForUser, and source and sourceId
     * become conversationSource and conversationSourceId for later createConversation calls.
     * Example: profileId 7 with source -1 yields a participant with userId 7 and no
     * PARAM_CONVERSATION_ID extra, so the per-user lookup branch runs.
     */
    public static Intent buildLaunchIntent(Context context, int profileId, String profileName, String defaultText, int source, int sourceId) {
        DbParticipant participant = new DbParticipant();
        participant.setUserId(profileId);
        participant.setName(profileName);
        return new Intent(context, ChatWindowActivity.class)
                .putExtra("Participant_Parcel", participant)
                .putExtra("CONVERSATION_SOURCE", source)
                .putExtra("CONVERSATION_SOURCE_ID", sourceId)
                .putExtra("PARAM_DEFAULT_TEXT", defaultText);

    }

    @Override
    public BaseActivity getBaseActivity() {
        return ChatWindowActivity.this;
    }

    public ChatWindowActivity() {
    }

    /**
     * Field initializer, so the picker is built during construction, before onCreate. The
     * callbacks route multi-image picks to sendPickedFiles through onImagesSelected, documents to
     * sendDocuments, and a single returned URI to sendPickedFiles through onUriSelected. The three
     * remaining URI callbacks discard their argument.
     */
    public final PickerUtil pickerUtil = new PickerUtil(
            this, 20, this,
            this::onImagesSelected,
            uri -> ignoreUri(uri),
            uri -> ignoreImageUri(uri),
            this::onDocumentsSelected,
            uri -> ignoreDocumentUri(uri),
            this::onUriSelected
    );

    /**
     * The three ignore methods return null as the Unit result a Kotlin callback expects and
     * discard the URI.
     */
    public static Unit ignoreUri(Uri ignored) {
        return null;
    }

    public static Unit ignoreImageUri(Uri ignored) {
        return null;
    }

    public static Unit ignoreDocumentUri(Uri ignored) {
        return null;
    }

    @Override
    public void onChatClosed() {
    }

    /**
     * The first broadcast after registration is skipped. Each later one waits one second through
     * the activity handler and then shows the connected or the no-internet banner. Regaining the
     * network also reloads the newest page of messages straight away.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {

        public boolean ignoreFirstEvent = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ignoreFirstEvent) {
                ignoreFirstEvent = false;
            } else {
                if (ChatWindowActivity.this.isNetworkConnected()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Passes true so the green banner hides after 3 s, after which
                            // updateReplyBanner restores any replies-off text.
                            showConnectedBanner(true);
                        }
                    }, 1000L);
                    // On reconnect, the latest messages are reloaded.
                    presenter.fetchMessages(true, conversationId, null);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Passes false, so the no-internet banner stays until another banner
                            // text replaces it.
                            showNoInternetBanner(false);
                        }
                    }, 1000L);
                }
            }
        }
    }

    /**
     * Must run before anything reads presenter: the members injector fills the injected fields
     * from the activity component, and the presenter is then attached to this view. onCreate calls
     * it right after setContentView.
     */
    public final void injectDependencies() {
        new ChatWindowActivityMembersInjector(getActivityComponent()::chatWindowPresenter).injectMembers(this);
        presenter.onAttach(this);
    }

    private void onOptionsCancelClicked(View v) {
        moreOptionsSheet.dismiss();
    }

    /**
     * Show listener of the one-to-one sheet, so the labels reflect the conversation at the moment
     * the sheet appears and replace the turn-off and mute defaults set in showMoreOptionsSheet. A
     * YES reply-off status shows the turn-on label and icon; a YES mute shows unmute. The dialog
     * argument is not read.
     */
    private void refreshReplyAndMuteLabels(TextView tvToggleReply, TextView tvToggleMute, DialogInterface dialog) {
        // Update Turn on/off reply message text
        if (presenter.getConversation2().getTurnOffReplyStatus() == AppConstants.YesNo.YES.getValue()) {
            tvToggleReply.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_on_replies, 0, 0, 0);
            tvToggleReply.setText(R.string.label_turn_on_reply);
        } else {
            tvToggleReply.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_off_replies, 0, 0, 0);
            tvToggleReply.setText(R.string.label_turn_off_reply);
        }

        // Update Mute/Unmute message text
        if (presenter.getConversation2().getPermissions().isMute() == AppConstants.YesNo.YES.getValue()) {
            tvToggleMute.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_unmute_new, 0, 0, 0);
            tvToggleMute.setText(R.string.label_unmute_conversation);
        } else {
            tvToggleMute.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mute, 0, 0, 0);
            tvToggleMute.setText(R.string.label_mute_conversation);
        }
    }

    /**
     * Only requests the report options. onReportResult is the view callback that opens
     * ReportChatDialog for a ReportChatModel.
     */
    private void onReportFromOptionsClicked(View v) {
        presenter.fetchReportOptions();
        moreOptionsSheet.dismiss();
    }

    /**
     * Joins the text of each selected message with a trailing newline, in selection order.
     * Example: selecting hi then ok copies "hi\nok\n". A null text is appended as the word null by
     * StringBuilder. Afterwards select mode, adapter highlights and both selection lists are reset
     * before the sheet closes and a toast confirms.
     */
    private void onCopySelectedClicked(View v) {
        StringBuilder copiedText = new StringBuilder();
        for (MessageV2 message : selectedMessages) {
            copiedText.append(message.getMessageText());
            copiedText.append("\n");
        }
        ErrorLogger.copyToClipboard(this, String.valueOf(copiedText));
        isSelecting = false;
        messageAdapter.clearSelection();
        selectedMessageIds.clear();
        selectedMessages.clear();
        selectionSheet.dismiss();
        showMessage(getString(R.string.message_copied));
    }

    /**
     * Wires the input bar, back, options and scroll-down buttons. Called at the end of setupViews,
     * after the attachment sheet exists.
     */
    public final void setupClickListeners() {
        binding.layoutInput.ivMic.setOnClickListener(v -> onMicClicked());
        binding.ivBack.setOnClickListener(v -> navigateBack());
        binding.ivOptions.setOnClickListener(v -> openOptionsSheet());
        binding.layoutInput.ivClosePreview.setOnClickListener(v -> clearReplyState());
        binding.layoutInput.layoutSend.setOnClickListener(v -> sendMessage());
        binding.layoutInput.ivAttach.setOnClickListener(v -> showAttachmentSheet());
        binding.fabScrollDown.setOnClickListener(v -> scrollToLatest());
    }

    /**
     * 1 minus the current flag flips between 0 and 1, e.g. status 1 becomes 0. Code 5 is the
     * action type that onConversationActionResult reports as replies turned on or off.
     */
    private void onToggleReplyFromSheetClicked(View v) {
        presenter.performConversationAction(conversationId, 1 - presenter.getConversation2().getTurnOffReplyStatus(), 5);
        moreOptionsSheet.dismiss();
    }

    /**
     * Flips mute the same way, 1 - isMute(), but through the presenter's mute call instead of
     * performConversationAction.
     */
    private void onToggleMuteFromSheetClicked(View v) {
        presenter.setMuteStatus(conversationId, 1 - presenter.getConversation2().getPermissions().isMute());
        moreOptionsSheet.dismiss();
    }

    /**
     * Action 3 with value 1; onConversationActionResult handles type 3 by emptying the adapter,
     * showing the empty layout and setting hasChanged.
     */
    private void onClearChatFromOptionsClicked(View v) {
        presenter.performConversationAction(conversationId, 1, 3);
        moreOptionsSheet.dismiss();
    }

    /**
     * The sheet is dismissed before the confirm dialog appears. Only the positive button sends
     * action 1, which onConversationActionResult handles by finishing the screen with RESULT_OK.
     */
    private void onDeleteConversationClicked(View v) {
        moreOptionsSheet.dismiss();
        new ConfirmDialog(this, 3, R.drawable.ic_delete_dialog, getString(R.string.delete_confirmation),
                getString(R.string.are_you_sure_want_to_delete_this_conversation), getString(R.string.delete_caps),
                new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onPositiveClick(int mode) {
                        presenter.performConversationAction(conversationId, 1, 1);
                    }

                    @Override
                    public void onNegativeClick(int mode) {
                    }
                }, false, "", true).show();
    }

    /**
     * Sends the selected ids to the presenter and removes the rows from the adapter right away,
     * without waiting for a result. Both selection lists are cleared only when the adapter exists.
     */
    private void onDeleteSelectedClicked(View view) {
        presenter.deleteMessages(conversationId, selectedMessageIds);
        isSelecting = false;
        if (messageAdapter != null) {
            messageAdapter.deleteMessages(selectedMessageIds);
            selectedMessageIds.clear();
            selectedMessages.clear();
        }
        selectionSheet.dismiss();
    }

    /**
     * Pins only the first selected message and records the current user as the one who pinned it.
     * The selection is reset before the socket call, and the pin is emitted only when the
     * conversation has an id. The pinned bar is drawn by handleTogglePinEvent from the pin socket
     * event, not here.
     */
    private void onPinSelectedClicked(View v) {
        MessageV2 pinnedMessageV2 = selectedMessages.get(0);
        PinnedMessageDetails pinnedMessageDetails =
                new PinnedMessageDetails(pinnedMessageV2.getMessageId(),
                        pinnedMessageV2.getConversationId(), pinnedMessageV2.getMessageText(),
                        pinnedMessageV2.getMessageType(),
                        pinnedMessageV2.getMessageAttachmentType(),
                        pinnedMessageV2.getMessageAttachmentUrl(),
                        pinnedMessageV2.getMessageTime(),
                        presenter.getCurrentUserId(),
                        presenter.getSessionUser().getName(),
                        null, pinnedMessageV2.getUserImageUrl(),
                        null);
        isSelecting = false;
        messageAdapter.clearSelection();
        selectedMessageIds.clear();
        selectedMessages.clear();
        if (presenter.getConversation2() != null && presenter.getConversation2().getConversationId() != null) {
            AnalyticsTracker.Analytics.trackEvent("pin_chat", new HashMap<>(), this);
            chatApi.togglePinMessage(pinnedMessageDetails, "pin", presenter.getConversation2().getConversationId(), null);
        }
        selectionSheet.dismiss();
    }

    /**
     * The first selected message feeds both the visible reply preview and parentMessageDetails.
     * isReplying is set so that the next text message, file or voice note carries these details.
     */
    private void onReplySelectedClicked(View v) {
        // Prefill reply UI
        showReplyPreview(selectedMessages.get(0));

        // Set parentMessageDetails for socket emit
        MessageV2 message = selectedMessages.get(0);
        isReplying = true;
        parentMessageDetails = new ParentMessageDetails(
                message.getMessageId(),
                message.getMessageText(),
                message.getUserId(),
                message.getUserName(),
                message.getUserImageUrl(),
                message.getTitle(),
                message.getDescription(),
                message.getMessageAttachmentUrl(),
                message.getMessageType()
        );
        isSelecting = false;
        messageAdapter.clearSelection();
        selectedMessageIds.clear();
        selectedMessages.clear();
        AnalyticsTracker.Analytics.trackEvent("chat_reply_click", new HashMap<>(), this);
        selectionSheet.dismiss();
    }


    /**
     * Closes the sheet and leaves select mode; the selection lists and adapter highlights are not
     * touched.
     */
    private void onSelectionSheetCancelClicked(View v) {
        selectionSheet.dismiss();
        isSelecting = false;
    }

    /**
     * Show listener of the selection sheet, so visibility is recomputed from the current selection
     * each time it opens. The header reads the selected string, followed by the count in brackets
     * when at least one id is selected, e.g. three ids append " (3)".
     */
    private void updateSelectionSheetOptions(TextView tvHeader, TextView tvCopy, TextView tvReply, TextView tvDelete, TextView tvPin, DialogInterface dialog) {
        tvHeader.setVisibility(View.VISIBLE);
        StringBuilder replyString = new StringBuilder(getString(R.string.selected));
        if (selectedMessageIds.size() > 0) {
            replyString.append(" (").append(selectedMessageIds.size()).append(")");
        }
        tvHeader.setText(replyString.toString());
        tvCopy.setVisibility(View.VISIBLE);

        // Reply
        tvReply.setVisibility(ViewUtils.toVisibility(selectedMessageIds.size() == 1));

        // Disable 'Copy function for Media type.
        boolean isContainMediaContent = false;
        // A single message of type 2 in the selection is enough to hide Copy for the whole
        // selection.
        for (MessageV2 iterate : selectedMessages) {
            if (iterate.getMessageType() == 2) {
                isContainMediaContent = true;
                break;
            }
        }

        if (isContainMediaContent) {
            tvCopy.setVisibility(View.GONE);
        } else {
            tvCopy.setVisibility(View.VISIBLE);
        }

        // Delete
        if (presenter.getConversation2().getPermissions().getCanDeleteMessage() == 0) {
            tvDelete.setVisibility(View.GONE);
        } else if (presenter.getConversation2().getPermissions().getCanDeleteMessage() != 1) {
            boolean isCanDeleteMsg = true;
            for (MessageV2 message : selectedMessages) {
                if (message.getUserId() != presenter.getCurrentUserId()) {
                    isCanDeleteMsg = false;
                    break;
                }
            }
            tvDelete.setVisibility(isCanDeleteMsg ? View.VISIBLE : View.GONE);
        } else {
            tvDelete.setVisibility(View.VISIBLE);
        }

        // Pin
        if (presenter.getConversation2().getPermissions().getCanPinChat() == AppConstants.YesNo.YES.getValue()) {
            // When pinning is not allowed, the pin option's visibility is left untouched here, so
            // it keeps the layout's setting.
            tvPin.setVisibility(ViewUtils.toVisibility(selectedMessageIds.size() == 1));
        }

    }

    /**
     * A confirmed leave goes to presenter.leaveGroup. The onGroupLeft callback then shows a
     * message and finishes with RESULT_OK.
     */
    private void onLeaveGroupClicked(View v) {
        moreOptionsSheet.dismiss();
        new ConfirmDialog(this, 3, R.drawable.ic_delete_dialog, getString(R.string.leave_confirmation),
                getString(R.string.are_you_sure_want_leave_this_chat_gp), getString(R.string.leave_group_caps),
                new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onPositiveClick(int mode) {
                        presenter.leaveGroup(conversationId);
                    }

                    @Override
                    public void onNegativeClick(int mode) {
                    }
                }, false, "", true).show();
    }

    /**
     * Same reply toggle as onToggleReplyFromSheetClicked, wired from the group sheet.
     */
    private void onToggleReplyClicked(View v) {
        presenter.performConversationAction(conversationId, 1 - presenter.getConversation2().getTurnOffReplyStatus(), 5);
        moreOptionsSheet.dismiss();
    }

    /**
     * Same mute flip as onToggleMuteFromSheetClicked, wired from the group sheet.
     */
    private void onToggleMuteClicked(View v) {
        presenter.setMuteStatus(conversationId, 1 - presenter.getConversation2().getPermissions().isMute());
        moreOptionsSheet.dismiss();
    }

    /**
     * Same clear action 3 as the one-to-one sheet uses.
     */
    private void onClearConversationClicked(View v) {
        presenter.performConversationAction(conversationId, 1, 3);
        moreOptionsSheet.dismiss();
    }

    /**
     * Sends the same action 1 used for deleting a one-to-one conversation, with group-specific
     * confirmation text.
     */
    private void onDeleteGroupClicked(View v) {
        moreOptionsSheet.dismiss();
        new ConfirmDialog(this, 3, R.drawable.ic_delete_dialog, getString(R.string.delete_confirmation),
                getString(R.string.are_you_sure_wanna_delete_chat_gp_this_will_removed_from_gp_participant),
                getString(R.string.delete_group_caps), new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onPositiveClick(int mode) {
                        presenter.performConversationAction(conversationId, 1, 1);
                    }

                    @Override
                    public void onNegativeClick(int mode) {
                    }
                }, false, "", true).show();
    }

    /**
     * Passes the conversation and its admin, add-member and delete-member flags to
     * CreateGroupActivity. Request code 1234 is matched in onActivityResult, which sets hasChanged
     * and refetches the conversation when the result carries EXT_TO_UPDATE_CONVERSTAION.
     */
    private void onGroupInfoClicked(View v) {
        moreOptionsSheet.dismiss();
        Intent intent = new Intent(this, CreateGroupActivity.class);
        intent.putExtra("PARAM_CONVERSATION_ID", conversationId);
        intent.putExtra("PARAM_UI_TYPE", conversationUiType);
        intent.putExtra("PARAM_IS_ADMIN", presenter.getConversation2().getPermissions().isAdmin());
        intent.putExtra("PARAM_CAN_ADD_MEMBERS", presenter.getConversation2().getPermissions().getCanAddMembers());
        intent.putExtra("PARAM_CAN_DELETE_MEMBERS", presenter.getConversation2().getPermissions().getCanDeleteMembers());
        intent.putExtra("PARAM_CONVERSATION", presenter.getConversation2());
        startActivityForResult(intent, 1234);
    }

    private void onGroupOptionsCancelClicked(View v) {
        moreOptionsSheet.dismiss();
    }

    /**
     * Show listener of the group sheet with the same label rules as refreshReplyAndMuteLabels: YES
     * reply-off shows turn-on, YES mute shows unmute.
     */
    private void refreshGroupReplyAndMuteLabels(TextView tvToggleReply, TextView tvToggleMute, DialogInterface dialog) {
        // Update Turn on/off reply message text
        if (presenter.getConversation2().getTurnOffReplyStatus() == AppConstants.YesNo.YES.getValue()) {
            tvToggleReply.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_on_replies, 0, 0, 0);
            tvToggleReply.setText(R.string.label_turn_on_reply);
        } else {
            tvToggleReply.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_off_replies, 0, 0, 0);
            tvToggleReply.setText(R.string.label_turn_off_reply);
        }

        // Update Mute/Unmute message text
        if (presenter.getConversation2().getPermissions().isMute() == AppConstants.YesNo.YES.getValue()) {
            tvToggleMute.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_unmute_new, 0, 0, 0);
            tvToggleMute.setText(R.string.label_unmute_conversation);
        } else {
            tvToggleMute.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mute, 0, 0, 0);
            tvToggleMute.setText(R.string.label_mute_conversation);
        }
    }

    /**
     * Only requests the report options; onReportResult later opens the dialog for the returned
     * model.
     */
    private void onReportGroupClicked(View v) {
        presenter.fetchReportOptions();
        moreOptionsSheet.dismiss();
    }

    // Collapses the pinned text to one line and shows "read more" when it is longer
    private void updatePinnedTextCollapse() {
        // getLineCount returns 0 until the TextView has been laid out; showPinnedText therefore
        // posts this check 10 ms after setting the text.
        if (binding.tvPinnedMessage.getLineCount() > 1) {
            binding.tvPinnedMessage.setMaxLines(1);
            binding.tvReadMore.setVisibility(View.VISIBLE);
        } else {
            binding.tvReadMore.setVisibility(View.GONE);
        }
    }

    /**
     * Avatar and header both call openUserProfile, which decides whether a profile can be opened
     * at all.
     */
    private void onProfileClicked(View v) {
        openUserProfile();
    }

    private void onHeaderClicked(View v) {
        openUserProfile();
    }

    /**
     * The picker's raw List is copied into an ArrayList whose elements sendPickedFiles reads as
     * Uri.
     */
    private Unit onImagesSelected(List imageList) {
        sendPickedFiles(new ArrayList<>(imageList));
        return null;
    }

    private Unit onDocumentsSelected(List documentList) {
        sendDocuments(new ArrayList<>(documentList));
        return null;
    }

    /**
     * Wraps the single URI in a list so single picks take the same doodle-editor path as
     * multi-selection.
     */
    private Unit onUriSelected(Uri registerUri) {
        ArrayList<Uri> fileArrayList = new ArrayList<>();
        fileArrayList.add(registerUri);
        sendPickedFiles(fileArrayList);
        return null;
    }

    /**
     * Content without a deeplink does nothing. Otherwise the navigator receives the logged-in
     * user's type together with the link.
     */
    private void onContentClicked(Content content, View view) {
        if (content.getDeeplink() != null) {
            DeeplinkNavigator.INSTANCE.navigate(this, content.getDeeplink(), presenter.getLoggedInUser().getType());
        }
    }

    /**
     * Ignored while replying or when the preview has no title, so a link preview never replaces a
     * reply preview. metaImageUrl changes only when the preview has at least one image; without
     * images the placeholder drawable is set and the image view's visibility is left as it was.
     */
    private void applyLinkPreview(LinkPreview linkPreview) {
        if (!isReplying && ViewUtils.isNotEmpty(linkPreview.getTitle())) {
            isLinkPreviewShown = true;
            binding.layoutInput.layoutPreview.setVisibility(View.VISIBLE);
            binding.layoutInput.ivClosePreview.setVisibility(View.VISIBLE);

            if (linkPreview.getImages().size() > 0) {
                metaImageUrl = (String) linkPreview.getImages().get(0);
                binding.layoutInput.ivPreviewImage.setVisibility(View.VISIBLE);
                ImageLoader.load(binding.layoutInput.ivPreviewImage, (String) linkPreview.getImages().get(0), null);
            } else {
                binding.layoutInput.ivPreviewImage.setImageResource(R.drawable.ic_default_meta_image);
            }

            binding.layoutInput.tvPreviewTitle.setText(linkPreview.getTitle());
            binding.layoutInput.tvPreviewDescription.setText(linkPreview.getDescription());
        }
    }

    private void onPinnedTextClicked(PinnedMessageDetails pinnedMessageDetails, View v) {
        // Expands the pinned text in place instead of opening a dialog.
        showExpandedText(pinnedMessageDetails.getMessageText());
    }

    private void onPinnedAttachmentClicked(PinnedMessageDetails pinnedMessageDetails, View v) {
        // View/Download
        downloadAttachment(pinnedMessageDetails.getMessageAttachmentUrl());
    }

    private void onPinnedThumbnailClicked(PinnedMessageDetails pinnedMessageDetails, View v) {
        // View/Download
        downloadAttachment(pinnedMessageDetails.getMessageAttachmentUrl());
    }

    private void onPinnedBarClicked(PinnedMessageDetails pinnedMessageDetails, View v) {
        // The unpin icon routes here and opens the confirmation dialog.
        showUnpinDialog(pinnedMessageDetails);
    }

    private void onCameraOptionClicked(View v) {
        // Each attachment option closes the sheet before the camera, picker or permission flow
        // starts.
        attachmentSheet.dismiss();
        openCamera();
    }

    private void onAttachmentCancelClicked(View v) {
        attachmentSheet.dismiss();
    }

    private void onDocumentOptionClicked(View v) {
        attachmentSheet.dismiss();
        requestDocumentPermissions();
    }

    private void onImageOptionClicked(View v) {
        attachmentSheet.dismiss();
        requestImagePermissions();
    }

    /**
     * Formats the current instant in GMT with the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z', where Z is
     * a literal letter rather than a zone offset. buildOutgoingMessage stamps local messages with
     * this value.
     */
    @Override
    public String getCurrentTimestamp() {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(Calendar.getInstance().getTime());
    }

    /**
     * One-to-one options sheet, opened by openOptionsSheet when conversationUiType is 4. Nothing
     * happens when the conversation has no permissions object. Mute, turn-off-reply and delete
     * appear only when their permission is YES, report always appears, and clear appears only when
     * allowed and the adapter holds at least one item. The labels set here are defaults that
     * refreshReplyAndMuteLabels corrects when the sheet shows.
     */
    public final void showMoreOptionsSheet() {
        if (presenter.getConversation2().getPermissions() != null) {
            if (moreOptionsSheet != null) {
                // The previous sheet is cancelled so only one options sheet opened through this
                // path is visible at a time.
                moreOptionsSheet.cancel();
            }
            moreOptionsSheet = new BottomSheetDialog(this);
            View sheetView = getLayoutInflater().inflate(R.layout.layout_bottomsheet_chats_new, null);
            TextView tvToggleReply = sheetView.findViewById(R.id.tv_option_1);
            TextView tvToggleMute = sheetView.findViewById(R.id.tv_option_2);
            TextView tvClearChat = sheetView.findViewById(R.id.tv_option_3);
            TextView tvDeleteChat = sheetView.findViewById(R.id.tv_option_4);
            TextView tvReport = sheetView.findViewById(R.id.tv_option_5);
            TextView tvCancel = sheetView.findViewById(R.id.tv_cancel);
            if (presenter.getConversation2().getPermissions().getCanMute() == AppConstants.YesNo.YES.getValue()) {
                tvToggleMute.setVisibility(View.VISIBLE);
            }
            if (presenter.getConversation2().getPermissions().getCanTurnOffReply() == AppConstants.YesNo.YES.getValue()) {
                tvToggleReply.setVisibility(View.VISIBLE);
            }
            if (presenter.getConversation2().getPermissions().getCanDeleteChat() == AppConstants.YesNo.YES.getValue()) {
                tvDeleteChat.setVisibility(View.VISIBLE);
            }
            tvReport.setVisibility(View.VISIBLE);
            tvToggleReply.setText(R.string.label_turn_off_reply);
            tvToggleMute.setText(R.string.label_mute_conversation);
            tvClearChat.setText(R.string.label_clear_conversation);
            tvDeleteChat.setText(R.string.label_delete_conversation);
            tvReport.setText(R.string.label_report_conversation);
            tvToggleReply.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_off_replies, 0, 0, 0);
            tvToggleMute.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mute, 0, 0, 0);
            tvClearChat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_delete_new, 0, 0, 0);
            tvDeleteChat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_delete_new, 0, 0, 0);
            tvReport.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warning, 0, 0, 0);
            tvClearChat.setVisibility(ViewUtils.toVisibility(
                    presenter.getConversation2().getPermissions().getCanClearChat() == AppConstants.YesNo.YES.getValue()
                            && messageAdapter.getItemCount() > 0));
            tvToggleReply.setOnClickListener(this::onToggleReplyFromSheetClicked);
            tvToggleMute.setOnClickListener(this::onToggleMuteFromSheetClicked);
            tvClearChat.setOnClickListener(this::onClearChatFromOptionsClicked);
            tvDeleteChat.setOnClickListener(this::onDeleteConversationClicked);
            tvCancel.setOnClickListener(this::onOptionsCancelClicked);
            moreOptionsSheet.setOnShowListener(dialog -> refreshReplyAndMuteLabels(tvToggleReply, tvToggleMute, dialog));
            tvReport.setOnClickListener(this::onReportFromOptionsClicked);
            moreOptionsSheet.setContentView(sheetView);
            moreOptionsSheet.show();
        }
    }

    /**
     * Looks the message id up among the loaded items. When found, it scrolls to that index and
     * makes it the only selected id so the adapter highlights it, without entering select mode.
     * When not found, it sets isScrollPending, gives the adapter the expected position and asks
     * the presenter to load pages up to that message, so showMessages can finish the jump. An
     * empty id, no layout manager or an empty list does nothing.
     */
    @Override
    public void scrollToMessage(int position, String messageId, String cursor) {
        if (messageAdapter != null && !ViewUtils.isEmpty(messageId)) {
            if (binding.rvMessages.getLayoutManager() == null) {
                return;
            }
            List<MessageV2> messages = messageAdapter.getItems();
            if (messages != null && !messages.isEmpty()) {
                boolean isFound = false;
                for (MessageV2 message : messages) {
                    if (!messageId.equals(message.getMessageId())) {
                        continue;
                    }
                    int index = messages.indexOf(message);
                    binding.rvMessages.getLayoutManager().scrollToPosition(index);
                    selectedMessageIds.clear();
                    selectedMessageIds.add(message.getMessageId());
                    messageAdapter.setSelectedIds(selectedMessageIds);
                    isFound = true;
                    break;
                }
                if (!isFound) {
                    isScrollPending = true;
                    messageAdapter.setTargetPosition(position);
                    presenter.fetchMessagesUntil(false, conversationId, messageId, cursor);
                }
            }
        }
    }

    @Override
    public void showPinnedMessage(PinnedMessageDetails pin) {
        // The outer bar is shown only when the pin has text, but the inner text or media layout is
        // still filled in either case.
        binding.layoutPinned.setVisibility(ViewUtils.toVisibility(pin.getMessageText() != null));
        // Type 2 uses the media layout. Any other type, including null, uses the text layout and
        // hides the attachment and download icons.
        if (pin.getMessageType() != null && pin.getMessageType().intValue() == 2) {
            showMediaPin(pin);
            binding.layoutPinnedMedia.setVisibility(View.VISIBLE);
            binding.layoutPinnedText.setVisibility(View.GONE);
        } else {
            showTextPin(pin);
            binding.layoutPinnedText.setVisibility(View.VISIBLE);
            binding.layoutPinnedMedia.setVisibility(View.GONE);
            binding.ivPinnedAttachment.setVisibility(View.GONE);
            binding.ivPinnedDownload.setVisibility(View.GONE);
        }
        binding.tvPinnedBy.setText(getString(R.string.message_pinned_by, pin.getPinnedByUserName()));
        // The unpin icon is shown only when canPinChat is true, and its click opens the unpin
        // confirmation for this pin.
        boolean canPin = ViewUtils.isTrue(presenter.getConversation2().getPermissions().getCanPinChat());
        binding.ivUnpin.setVisibility(ViewUtils.toVisibility(canPin));
        binding.ivUnpin.setOnClickListener(v -> onPinnedBarClicked(pin, v));
    }

    /**
     * Uses the implicit CONNECTIVITY_CHANGE action string. The receiver itself skips the first
     * delivery after registration.
     */
    public final void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, filter);
    }

    @Override
    public void showRefreshLoading() {
        // Pull-to-refresh is enabled only while a load is running; hideRefreshLoading turns it off
        // again 500 ms after the spinner stops.
        binding.swipeRefreshLayout.setEnabled(true);
        binding.swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Builds the sheet without showing it; showConversation calls this each time, and
     * openOptionsSheet shows it while selecting. Without permissions nothing is built and the
     * field keeps its previous value, possibly null, which openOptionsSheet checks. Option
     * visibility is set later by updateSelectionSheetOptions when the sheet appears.
     */
    public final void setupSelectionSheet() {
        if (presenter.getConversation2().getPermissions() != null) {
            selectionSheet = new BottomSheetDialog(this);
            View sheetView = getLayoutInflater().inflate(R.layout.layout_select_bottomsheet_chats_new, null);
            TextView tvDelete = sheetView.findViewById(R.id.tv_option_4);
            TextView tvCopy = sheetView.findViewById(R.id.tv_option_3);
            TextView tvReply = sheetView.findViewById(R.id.tv_option_1);
            TextView tvPin = sheetView.findViewById(R.id.tv_option_2);
            ImageView ivCancel = sheetView.findViewById(R.id.iv_cancel);
            TextView tvHeader = sheetView.findViewById(R.id.tv_header);
            tvHeader.setText(R.string.selected);
            tvHeader.setVisibility(View.VISIBLE);
            tvCopy.setText(getString(R.string.label_copy_message));
            tvDelete.setText(getString(R.string.label_delete_message));
            tvCopy.setVisibility(View.VISIBLE);
            tvReply.setText(getString(R.string.reply_chat));
            tvPin.setText(R.string.pin_chat);
            tvDelete.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_delete_new, 0, 0, 0);
            tvPin.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pin_chat_new, 0, 0, 0);
            tvReply.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reply_chat, 0, 0, 0);
            tvCopy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_copy_new, 0, 0, 0);
            tvCopy.setOnClickListener(this::onCopySelectedClicked);
            tvDelete.setOnClickListener(this::onDeleteSelectedClicked);
            tvPin.setOnClickListener(this::onPinSelectedClicked);
            tvReply.setOnClickListener(this::onReplySelectedClicked);
            ivCancel.setOnClickListener(this::onSelectionSheetCancelClicked);
            selectionSheet.setOnShowListener(dialog -> updateSelectionSheetOptions(tvHeader, tvCopy, tvReply, tvDelete, tvPin, dialog));
            selectionSheet.setContentView(sheetView);
        }
    }

    /**
     * Group options sheet, opened for every set conversationUiType other than 4. Admins get an
     * info entry labelled by UI type (2 and 8 group info, 3 batch info, 5 course info) and the
     * reply toggle when canTurnOffReply is YES; non-admins see group info only for type 8. Mute,
     * delete group and leave follow their permissions, report always shows, and clear needs
     * permission plus at least one item. Example: a non-admin in type 5 with only canMute YES sees
     * mute, report and nothing else unless clear applies.
     */
    public final void showGroupOptionsSheet() {
        if (presenter.getConversation2().getPermissions() != null) {
            if (moreOptionsSheet != null) {
                moreOptionsSheet.cancel();
            }
            moreOptionsSheet = new BottomSheetDialog(this);
            View sheetView = getLayoutInflater().inflate(R.layout.layout_bottomsheet_chats_new, null);
            TextView tvToggleReply = sheetView.findViewById(R.id.tv_option_1);
            TextView tvToggleMute = sheetView.findViewById(R.id.tv_option_2);
            TextView tvClearChat = sheetView.findViewById(R.id.tv_option_3);
            TextView tvLeaveGroup = sheetView.findViewById(R.id.tv_option_4);
            TextView tvGroupInfo = sheetView.findViewById(R.id.tv_option_5);
            TextView tvDeleteGroup = sheetView.findViewById(R.id.tv_option_6);
            TextView tvCancel = sheetView.findViewById(R.id.tv_cancel);
            TextView tvReport = sheetView.findViewById(R.id.tv_option_7);
            if (presenter.getConversation2().getPermissions().isAdmin() == AppConstants.YesNo.YES.getValue()) {
                switch (conversationUiType) {
                    case 2:
                        tvGroupInfo.setText(R.string.label_group_info);
                        tvGroupInfo.setVisibility(View.VISIBLE);
                        if (presenter.getConversation2().getPermissions().getCanDeleteChat() == AppConstants.YesNo.YES.getValue()) {
                            tvDeleteGroup.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                        tvGroupInfo.setText(R.string.label_batch_info);
                        tvGroupInfo.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        tvGroupInfo.setText(R.string.label_course_info);
                        tvGroupInfo.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        tvGroupInfo.setText(R.string.label_group_info);
                        tvGroupInfo.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                if (presenter.getConversation2().getPermissions().getCanTurnOffReply() == AppConstants.YesNo.YES.getValue()) {
                    tvToggleReply.setVisibility(View.VISIBLE);
                }
            }
            if (presenter.getConversation2().getPermissions().isAdmin() == AppConstants.YesNo.NO.getValue() && conversationUiType == 8) {
                tvGroupInfo.setText(R.string.label_group_info);
                tvGroupInfo.setVisibility(View.VISIBLE);
            }
            if (presenter.getConversation2().getPermissions().getCanMute() == AppConstants.YesNo.YES.getValue()) {
                tvToggleMute.setVisibility(View.VISIBLE);
            }
            if (presenter.getConversation2().getPermissions().getCanDeleteChat() == AppConstants.YesNo.YES.getValue()) {
                tvDeleteGroup.setVisibility(View.VISIBLE);
            }
            if (presenter.getConversation2().getPermissions().getCanLeave() == AppConstants.YesNo.YES.getValue()) {
                tvLeaveGroup.setVisibility(View.VISIBLE);
                tvLeaveGroup.setText(R.string.leave_group);
                tvLeaveGroup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_conversation, 0, 0, 0);
            }
            tvToggleReply.setText(R.string.label_turn_off_reply);
            tvToggleMute.setText(R.string.label_mute_conversation);
            tvClearChat.setText(R.string.label_clear_conversation);
            tvDeleteGroup.setText(R.string.label_delete_group);
            tvReport.setVisibility(View.VISIBLE);
            tvReport.setText(R.string.label_report_conversation);
            tvToggleReply.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_off_replies, 0, 0, 0);
            tvToggleMute.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mute, 0, 0, 0);
            tvClearChat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clear_conversation, 0, 0, 0);
            tvDeleteGroup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_conversation, 0, 0, 0);
            tvGroupInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_secondary_new, 0, 0, 0);
            tvReport.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warning, 0, 0, 0);
            tvClearChat.setVisibility(ViewUtils.toVisibility(
                    presenter.getConversation2().getPermissions().getCanClearChat() == AppConstants.YesNo.YES.getValue()
                            && messageAdapter.getItemCount() > 0));
            tvLeaveGroup.setOnClickListener(this::onLeaveGroupClicked);
            tvToggleReply.setOnClickListener(this::onToggleReplyClicked);
            tvToggleMute.setOnClickListener(this::onToggleMuteClicked);
            tvClearChat.setOnClickListener(this::onClearConversationClicked);
            tvDeleteGroup.setOnClickListener(this::onDeleteGroupClicked);
            tvGroupInfo.setOnClickListener(this::onGroupInfoClicked);
            tvCancel.setOnClickListener(this::onGroupOptionsCancelClicked);
            moreOptionsSheet.setOnShowListener(dialog -> refreshGroupReplyAndMuteLabels(tvToggleReply, tvToggleMute, dialog));
            tvReport.setOnClickListener(this::onReportGroupClicked);
            moreOptionsSheet.setContentView(sheetView);
            moreOptionsSheet.show();
        }
    }

    /**
     * Group chats show a fixed circle drawable rather than a participant image. One-to-one chats
     * load the participant's image, with the name also passed to the loader. Nothing changes
     * before a participant is known.
     */
    public final void updateHeader() {
        DbParticipant participant = presenter.getCurrentParticipant();
        if (participant != null) {
            if (presenter.isGroupChat()) {
                Glide.with(this).load(R.drawable.shape_circle_group_chat_white_background).into(binding.ivProfile);
            } else {
                ImageLoader.loadProfileImage(binding.ivProfile, participant.getImageUrl(), participant.getName());
            }
            binding.tvName.setText(participant.getName());
        }
    }

    public final void showPinnedText(String messageText) {
        binding.tvPinnedMessage.setText(messageText);
        // The collapse check is posted 10 ms later so the new text has been laid out before its
        // line count is read.
        handler.postDelayed(this::updatePinnedTextCollapse, 10L);
        binding.pinnedScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Scrolling the pinned text down hides the pin icon and the pinned-by label; any
                // other change, including a purely horizontal one, shows them again.
                if (scrollY > oldScrollY) {
                    binding.ivPinnedIcon.setVisibility(View.GONE);
                    binding.tvPinnedBy.setVisibility(View.GONE);
                } else {
                    binding.ivPinnedIcon.setVisibility(View.VISIBLE);
                    binding.tvPinnedBy.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Resets the orange background first, because showConnectedBanner turns the banner green and
     * calls this method when its auto-hide runs. Admins see a replies-off banner when replies are
     * turned off or canReply is NO. Non-admins under the same condition get text chosen by group
     * source 8 and tutor status, or a generic replies-off message. Otherwise, or without
     * permissions, the banner hides.
     */
    public final void updateReplyBanner() {
        binding.tvBanner.setBackgroundColor(ContextCompat.getColor(this, R.color.orangeLight));
        if (presenter != null && presenter.getConversation2() != null && presenter.getConversation2().getPermissions() != null
                && presenter.getConversation2().getPermissions().isAdmin() == AppConstants.YesNo.YES.getValue()
                && (presenter.getConversation2().getTurnOffReplyStatus() == AppConstants.YesNo.YES.getValue()
                || presenter.getConversation2().getPermissions().getCanReply() == AppConstants.YesNo.NO.getValue())) {
            // In one-to-one UI (type 4) the banner names the conversation; every other UI type
            // uses the text saying nobody will send messages.
            String bannerText = conversationUiType == 4
                    ? getString(R.string.replies_are_turned_off_comma, presenter.getConversation2().getConversationName())
                    : getString(R.string.replies_are_turned_off_no_one_will_send_you_msg);
            binding.tvBanner.setText(bannerText);
            binding.tvBanner.setVisibility(View.VISIBLE);
        } else if (presenter != null && presenter.getConversation2() != null && presenter.getConversation2().getPermissions() != null) {
            if (presenter.getConversation2().getPermissions().isAdmin() == AppConstants.YesNo.NO.getValue()
                    && (presenter.getConversation2().getTurnOffReplyStatus() == AppConstants.YesNo.YES.getValue()
                    || presenter.getConversation2().getPermissions().getCanReply() == AppConstants.YesNo.NO.getValue())) {
                if (presenter.getConversation2().getConversationType() == AppConstants.ConversationType.GROUP.getValue()
                        && presenter.getConversation2().getConversationSource() == 8) {
                    if (presenter.isTutor()) {
                        binding.tvBanner.setText(R.string.you_wont_interact_with_students_in_gp);
                    } else {
                        binding.tvBanner.setText(R.string.replies_are_turned_off_only_admin_will_send_msg);
                    }
                } else {
                    binding.tvBanner.setText(R.string.your_replies_have_been_turned_off);
                }
                binding.tvBanner.setVisibility(View.VISIBLE);
            } else {
                binding.tvBanner.setVisibility(View.GONE);
            }
        } else {
            binding.tvBanner.setVisibility(View.GONE);
        }
        // Writes defaultText only when replying is allowed and it has not been applied yet;
        // restoreDraft shares the same guard.
        if (canReply && !TextUtils.isEmpty(defaultText) && !isDefaultTextApplied) {
            isDefaultTextApplied = true;
            binding.layoutInput.etMessage.setText(defaultText);
        }
        // Hides the whole input bar when replying is not allowed, so no text, mic or attachment
        // button is reachable.
        binding.layoutInput.getRoot().setVisibility(canReply ? View.VISIBLE : View.GONE);
    }

    /**
     * Wraps the chosen reason ids and free-text comment with the current conversation id before
     * handing them to the presenter.
     */
    @Override
    public void onReportSubmitted(ArrayList<Integer> reasonIds, String comment) {
        presenter.reportConversation(new ReportAbusiveChat(presenter.getConversation2().getConversationId(), comment, reasonIds));
    }

    /**
     * Called from onCreate after injection and before handler is created, so nothing here may use
     * handler synchronously. It configures the reversed list with scroll paging and selection
     * gestures, the text watcher for typing and link previews, the socket bus subscription, the
     * attachment sheet and the click listeners.
     */
    public final void setupViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        binding.rvMessages.setHasFixedSize(true);
        // Change animations are switched off and the change duration set to 0, so rows updated in
        // place redraw without a cross-fade.
        if (binding.rvMessages.getItemAnimator() != null && binding.rvMessages.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) binding.rvMessages.getItemAnimator()).setSupportsChangeAnimations(false);
            binding.rvMessages.getItemAnimator().setChangeDuration(0L);
        }
        binding.ivProfile.setOnClickListener(this::onProfileClicked);
        binding.layoutHeader.setOnClickListener(this::onHeaderClicked);
        // Reverse layout draws position 0 at the bottom: scrollToLatest and scrollToTop both
        // scroll to position 0, and the last adapter position is the oldest loaded row.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setReverseLayout(true);
        manager.setStackFromEnd(false);
        binding.rvMessages.setLayoutManager(manager);
        messageAdapter = new MessageAdapter(this, new ArrayList<MessageV2>(),
                presenter.isGroupChat() ? AppConstants.ConversationType.GROUP : AppConstants.ConversationType.ONE_2_ONE,
                presenter);
        binding.rvMessages.setAdapter(messageAdapter);
        binding.rvMessages.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Scroll-state animations run only for video content and when the last scroll step
                // had dy 0. State 1 is RecyclerView.SCROLL_STATE_DRAGGING, which hides the card;
                // any other state shows it.
                if (isScrollIdle && isVideoContent) {
                    if (newState == 1) {
                        binding.layoutContentContainer.startAnimation(hideUpAnimation);
                    } else {
                        binding.layoutContentContainer.startAnimation(visibleDownAnimation);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Paging trigger: when the last adapter position is visible, e.g. 40 items with
                // position 39 on screen, no load is running and more pages exist, the next page is
                // requested from lastMessageId.
                if (layoutManager != null
                        && layoutManager.findLastVisibleItemPosition() + 1 == layoutManager.getItemCount()
                        && !presenter.isLoading() && presenter.hasMoreMessages()) {
                    presenter.fetchMessages(false, conversationId, lastMessageId);
                }
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                // Tells the adapter whether the list is scrolled away from the newest row.
                messageAdapter.setScrolled(firstVisiblePosition > 0);
                isScrollIdle = dy == 0;
                // Positive dy hides the scroll-down button and negative dy shows it.
                // areControlsShown ensures each direction starts its card animation once rather
                // than on every step.
                if (dy > 0) {
                    binding.fabScrollDown.setVisibility(View.GONE);
                    if (areControlsShown && isVideoContent) {
                        binding.layoutContentContainer.startAnimation(visibleDownAnimation);
                        areControlsShown = false;
                    }
                } else if (dy < 0) {
                    binding.fabScrollDown.setVisibility(View.VISIBLE);
                    if (!areControlsShown && isVideoContent) {
                        binding.layoutContentContainer.startAnimation(hideUpAnimation);
                        areControlsShown = true;
                    }
                }
            }
        });
        // A tap toggles selection only while select mode is on, and an empty selection turns
        // select mode off first. A long press on a message that has an id and is not deleted
        // starts a fresh selection containing just that message.
        binding.rvMessages.addOnItemTouchListener(new RecyclerTouchListener(this, binding.rvMessages, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (position == -1 && messageAdapter.getItem(position).getMessageId() == null
                        && messageAdapter.getItem(position).isDeleted() == 1) {
                    return;
                }
                if (selectedMessageIds.size() == 0) {
                    isSelecting = false;
                }
                if (isSelecting) {
                    toggleMessageSelectionAt(position);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
                if (messageAdapter.getItem(position) != null
                        && messageAdapter.getItem(position).getMessageId() != null
                        && !isSelecting
                        && messageAdapter.getItem(position).isDeleted() != 1) {
                    // New list instances replace the old ones rather than clearing them.
                    selectedMessageIds = new ArrayList<>();
                    selectedMessages = new ArrayList<>();
                    isSelecting = true;
                    toggleMessageSelectionAt(position);
                }
            }
        }));
        updateHeader();
        // The send button starts grey at 80% opacity; the text watcher switches it to blue at full
        // opacity once the input holds any text.
        binding.layoutInput.ivSend.setColorFilter(Color.parseColor("#D3D3D3"), PorterDuff.Mode.SRC_IN);
        binding.layoutInput.layoutSend.setAlpha(0.8F);
        binding.layoutInput.etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Non-blank text emits a typing event on every change. When not replying and the
                // untrimmed text is longer than 4 characters, e.g. "abcde", a link preview fetch
                // is debounced 500 ms on a Timer thread; showLinkPreview later moves the view
                // update to the main thread.
                if (!TextUtils.isEmpty(editable.toString().trim())) {
                    if (presenter.getConversation2() != null) {
                        chatApi.emitTyping(presenter.getConversation2().getConversationId(), presenter.getSessionUser().getName());
                    }
                    if (!isReplying && editable.length() > 4) {
                        if (typingTimer != null) {
                            typingTimer.cancel();
                        }
                        typingTimer = new Timer();
                        typingTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                fetchLinkPreview(editable.toString());
                            }
                        }, 500L);
                    }
                }
                if (!TextUtils.isEmpty(editable.toString())) {
                    binding.layoutInput.ivSend.setColorFilter(
                            ContextCompat.getColor(ChatWindowActivity.this, R.color.royalblue), PorterDuff.Mode.SRC_IN);
                    binding.layoutInput.layoutSend.setAlpha(1.0F);
                } else {
                    binding.layoutInput.ivSend.setColorFilter(Color.parseColor("#D3D3D3"), PorterDuff.Mode.SRC_IN);
                    binding.layoutInput.layoutSend.setAlpha(0.8F);
                    // Emptying the input removes a shown link preview through clearReplyState,
                    // which also ends a reply if one is active.
                    if (isLinkPreviewShown) {
                        clearReplyState();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });
        // Values from searchSubject are observed on an io thread and sent as typing events; errors
        // are ignored.
        searchSubject = io.reactivex.subjects.PublishSubject.create();
        (disposables = new io.reactivex.disposables.CompositeDisposable()).add(searchSubject.observeOn(io.reactivex.schedulers.Schedulers.io()).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<String>() {
            @Override
            public void accept(String userName) {
                chatApi.emitTyping(presenter.getConversation2().getConversationId(), userName);
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
            }
        }));
        // Socket events from the application bus arrive on the main thread and each one is tested
        // against every event type below. An error is logged, and under RxJava rules it ends this
        // subscription, after which no further events reach the screen. onDestroy disposes the
        // subscription.
        disposables.add(((ValmeraApplication) getApplicationContext()).getSocketEventBus().toObservable().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<BaseSocketEvent>() {
                    @Override
                    public void accept(BaseSocketEvent event) {
                        if (event instanceof MessageSocketEvent) {
                            handleMessageEvent((MessageSocketEvent) event);
                        }
                        if (event instanceof TogglePinChatSocketEvent) {
                            handleTogglePinEvent((TogglePinChatSocketEvent) event);
                        }
                        if (event instanceof ConversationSocketEvent) {
                            handleConversationEvent((ConversationSocketEvent) event);
                        }
                        if (event instanceof TypingSocketEvent) {
                            handleTypingEvent((TypingSocketEvent) event);
                        }
                        if (event instanceof OnlineOfflineSocketEvent) {
                            handleOnlineEvent((OnlineOfflineSocketEvent) event);
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Log.d(TAG, String.valueOf(throwable.getMessage()));
                    }
                }));
        // The attachment sheet is built before the click listeners, which open it through
        // showAttachmentSheet.
        setupAttachmentSheet();
        setupClickListeners();
    }

    /**
     * Toggles by id: a second tap removes both the id and the message, and removing the last one
     * leaves select mode. The adapter receives the id list after each change to redraw highlights.
     */
    private void toggleMessageSelectionAt(int position) {
        MessageV2 clickedMessage = messageAdapter.getItem(position);
        Log.d(TAG, String.valueOf(clickedMessage.getMessageId()));

        if (selectedMessageIds.contains(clickedMessage.getMessageId())) {
            selectedMessageIds.remove(clickedMessage.getMessageId());
            selectedMessages.remove(clickedMessage);
            if (selectedMessageIds.isEmpty()) {
                isSelecting = false;
            }
        } else {
            selectedMessageIds.add(clickedMessage.getMessageId());
            selectedMessages.add(clickedMessage);
        }
        messageAdapter.setSelectedIds(selectedMessageIds);
    }

    @Override
    public void onApiResponse(BaseResponseModel baseResponseModel) {
        // Shows whatever message text the server returned for the request.
        showMessage(baseResponseModel.getMessage());
    }

    @Override
    public void hideRefreshLoading() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                binding.swipeRefreshLayout.setRefreshing(false);
                binding.swipeRefreshLayout.setEnabled(false);
            }
        }, 500L);
    }

    /**
     * Used by the pinned media icons. On error the download icon is shown again so the user can
     * retry; on success it is hidden and the saved file is opened through FileUtils.openFile.
     */
    public final void downloadAttachment(String url) {
        System.out.println("ChatWindowActivity.downloadAttachmentFromUrl");
        presenter.downloadAttachment(url, new DownloadCallback() {
            @Override
            public void onError(String message) {
                showErrorMessage("Error downloading file !!\n" + message);
                binding.ivPinnedDownload.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String filePath) {
                binding.ivPinnedDownload.setVisibility(View.GONE);
                File file = new File(filePath);
                FileUtils.openFile(ChatWindowActivity.this, file);
            }
        });
    }

    public final void requestAudioPermissions() {
        // From Android 11 (API 30) only RECORD_AUDIO is checked. Older versions also need
        // WRITE_EXTERNAL_STORAGE. Missing grants trigger an AudioPermission request with code
        // 1003, and openSettingsIfDenied opens the record dialog when that permission comes back
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                showRecordDialog();
            } else {
                requestPermissionAction(
                        new PermissionUseCase.AudioPermission(
                                1003,
                                presenter.permissionEnums2(Manifest.permission.RECORD_AUDIO)
                        )
                );
            }
        } else if (isPermissionGranted(Manifest.permission.RECORD_AUDIO) && isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showRecordDialog();
        } else {
            requestPermissionAction(
                    new PermissionUseCase.AudioPermission(
                            1003,
                            presenter.permissionEnums2(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    )
            );
        }
    }

    @Override
    public void onReportResult(ReportChatModel result) {
        // The dialog gets this activity as its listener, so a submitted report returns through
        // onReportSubmitted.
        new ReportChatDialog(result, this).show(
                getSupportFragmentManager(), "REPORT_CHAT"
        );
    }

    /**
     * Returns RESULT_OK with an empty intent; used after a group or conversation is deleted and
     * after leaving a group.
     */
    public void finishWithResult() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    public void showAttachmentSheet() {
        // Does nothing before setupViews has built the sheet or when replying is not allowed.
        if (attachmentSheet != null && canReply) {
            attachmentSheet.show();
        }
    }

    public final void trackReplySent(Boolean isReply) {
        HashMap<String, Object> props = new HashMap<>();
        // replied_message records whether isReplying was true when the send started; sendMessage
        // calls this before resetting the flag.
        props.put("replied_message", isReply);
        AnalyticsTracker.Analytics.trackEvent("chat_message_sent", props, this);
    }

    public final void requestDocumentPermissions() {
        hideKeyboard();
        // Up to Android 10 (API 29) camera and read storage must both be granted, otherwise
        // request code 1002 asks for them. Newer versions open the document picker without a
        // runtime check.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (isPermissionGranted(Manifest.permission.CAMERA) && isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                openDocumentPicker();
            } else {
                requestAppPermissions(1002, presenter.permissionEnums2(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA));
            }
        } else {
            openDocumentPicker();
        }
    }

    /**
     * Replies and link previews share one preview layout, so both flags are reset here.
     * parentMessageDetails is dropped only when a reply was active.
     */
    public void clearReplyState() {
        if (isLinkPreviewShown) {
            isLinkPreviewShown = false;
        }
        if (isReplying) {
            parentMessageDetails = null;
            isReplying = false;
        }
        hideReplyPreview();
    }

    /**
     * Creates a local text message of type 1 with NOT_SENT status, stamped with
     * getCurrentTimestamp and a fresh identifier key. Reply details are attached only while
     * replying, and the preview's title, description and metaImageUrl only while a link preview is
     * shown.
     */
    public final MessageV2 buildOutgoingMessage(String conversationId, String messageText) {
        MessageV2 message = new MessageV2();
        message.setConversationId(conversationId);
        message.setMessageStatus(MessageStatus.NOT_SENT.getStatus());
        message.setMessageText(messageText);
        message.setMessageType(1);
        message.setMessageTime(getCurrentTimestamp());
        // Example: session user 12 with logged-in user 5 sends as 12; equal ids send with the
        // logged-in user's name and image.
        if (presenter.getSessionUser().getId() != presenter.getLoggedInUser().getId()) {
            message.setUserId(presenter.getSessionUser().getId());
            message.setUserName(presenter.getSessionUser().getName());
            message.setUserImageUrl(presenter.getSessionUser().getImageUrl());
        } else {
            message.setUserId(presenter.getLoggedInUser().getId());
            message.setUserName(presenter.getLoggedInUser().getName());
            message.setUserImageUrl(presenter.getLoggedInUser().getImageUrl());
        }
        // handleMessageEvent copies the event's identifier key onto the current user's echoed
        // messages before messageAdapter.updateMessage, which is how the echo meets this local
        // row.
        message.setMessageIdentifierKey(generateMessageIdentifierKey());
        if (isReplying && parentMessageDetails != null) {
            message.setParentMessageDetails(parentMessageDetails);
        }
        if (isLinkPreviewShown) {
            message.setTitle(binding.layoutInput.tvPreviewTitle.getText().toString());
            message.setDescription(binding.layoutInput.tvPreviewDescription.getText().toString());
            message.setImageUrl(metaImageUrl);
        }
        return message;
    }

    public final void requestImagePermissions() {
        hideKeyboard();
        // Same rule as requestDocumentPermissions, with request code 1001 and the photo picker.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (isPermissionGranted(Manifest.permission.CAMERA) && isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                openPhotoPicker();
            } else {
                requestAppPermissions(1001, presenter.permissionEnums2(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA));
            }
        } else {
            openPhotoPicker();
        }
    }

    /**
     * Adopts the new conversation id and clears the input. The message's local attachment path is
     * stored with a pending flag that the next non-empty showMessages consumes by calling
     * presenter.onAttachmentReady for the first message.
     */
    @Override
    public void onConversationCreated(MessageV2 message) {
        conversationId = message.getConversationId();
        binding.layoutInput.etMessage.setText("");

        this.editAttachmentPath = message.getMessageAttachmentLocalPath();
        this.hasPendingEditAttachment = true;
    }

    @Override
    public void redirectIfOpenedFromAppLink() {
        // Acts only when the extra exists and equals its own key name ignoring case; the login
        // landing screen opens and this screen finishes.
        if (getIntent().hasExtra("PARAM_IS_FROM_ON_APP_LINK") && getIntent().getStringExtra("PARAM_IS_FROM_ON_APP_LINK").equalsIgnoreCase("PARAM_IS_FROM_ON_APP_LINK")) {
            startActivity(new Intent(ChatWindowActivity.this, LoginLandingActivity.class));
            finish();
        }
    }

    /**
     * Each loaded preview is stored in the shared cache keyed by URL and then shown from the
     * cache. Errors are ignored, so nothing is shown and the next qualifying text change fetches
     * again, since the cache still has no entry.
     */
    public final void fetchLinkPreviewData(String url) {
        linkPreviewLoader.fetch(new LinkPreviewCallback() {
            @Override
            public void onLoaded(LinkPreview linkPreview, boolean isCached) {
                LinkPreviewCache.getInstance().put(url, linkPreview);
                showLinkPreview(LinkPreviewCache.getInstance().get(url));
            }

            @Override
            public void onError() {
            }
        }, url);
    }

    public final void openCamera() {
        // Checks only the camera permission. Request code 1029 asks for it, and
        // openSettingsIfDenied opens the camera picker for a granted CameraPermission.
        if (isPermissionGranted(Manifest.permission.CAMERA)) {
            pickerUtil.openPicker("camera", false);
        } else {
            requestAppPermissions(1029,
                    presenter.permissionEnums2(Manifest.permission.CAMERA)
            );
        }
    }

    @Override
    public void onConversationActionResult(int actionType, int status) {
        // Maps action codes to feedback: 1 finishes with RESULT_OK, 2 and 3 set hasChanged so
        // onBackPressed returns the update extra, 3 also empties the list, and 4 and 5 choose
        // their message from whether status is YES. Example: action 5 with status YES shows
        // replies turned off.
        switch (actionType) {
            case 1:
                showMessage(getString(R.string.gp_deleted_successfully));
                finishWithResult();
                break;
            case 2:
                hasChanged = true;
                showMessage(getString(R.string.msg_deleted));
                break;
            case 3:
                if (messageAdapter != null) {
                    messageAdapter.clearMessages();
                    binding.layoutEmpty.setVisibility(View.VISIBLE);
                }
                hasChanged = true;
                showMessage(getString(R.string.conversation_cleared));
                break;
            case 4:
                if (status == AppConstants.YesNo.YES.getValue()) {
                    showMessage(getString(R.string.conversation_moted));
                } else {
                    showMessage(getString(R.string.conversation_unmuted));
                }
                break;
            case 5:
                if (status == AppConstants.YesNo.YES.getValue()) {
                    showMessage(getString(R.string.replies_turned_off));
                } else {
                    showMessage(getString(R.string.replies_turned_on));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each document is resolved to a file path and size-checked. Valid files are sent with the
     * trimmed input text as caption; invalid ones show the 1 KB to 40 MB message and the loop
     * continues. The input is not cleared here, so every file gets the same caption.
     * clearReplyState after the first sent file means only that file carries the reply details.
     */
    public final void sendDocuments(ArrayList<Uri> documentUris) {
        if (documentUris.isEmpty()) {
            showMessage(getString(R.string.no_document_selected));
            return;
        }
        for (Uri documentUri : documentUris) {
            File file = new File(
                    FileUtils.getPathFromUri(this, documentUri.toString())
            );
            boolean isFileValid = FileUtils.isFileSizeValid(file);
            if (isFileValid) {
                presenter.sendFileMessage(
                        file,
                        4321,
                        String.valueOf(binding.layoutInput.etMessage.getText()).trim(),
                        isReplying, parentMessageDetails
                );
                clearReplyState();

            } else {
                showMessage(getString(R.string.file_should_be_1kb_40mb));
            }
        }
    }

    /**
     * While selecting, the options button opens the selection sheet. Otherwise UI type 4 opens the
     * one-to-one sheet, any other set type opens the group sheet, and -1 (conversation not shown
     * yet) does nothing.
     */
    public void openOptionsSheet() {
        if (presenter.getConversation2() != null) {
            if (isSelecting) {
                if (selectionSheet != null) {
                    selectionSheet.show();
                }
            } else {
                if (conversationUiType == 4) {
                    showMoreOptionsSheet();
                } else if (conversationUiType != -1) {
                    showGroupOptionsSheet();
                }
            }
        }
    }

    public final void sendPickedFiles(ArrayList<Uri> imageUris) {
        // An empty or null pick returns before touching pendingEditedFiles, so files kept from an
        // earlier editing round stay pending.
        if (imageUris == null || imageUris.isEmpty()) return;

        // Files kept after a more-images request are merged first, and the pending list is emptied
        // so they are not carried into the next round.
        ArrayList<SelectedFile> selected = new ArrayList<>(pendingEditedFiles);
        pendingEditedFiles.clear();

        for (Uri uri : imageUris) {
            if (uri == null) continue;

            // URIs that cannot be resolved to a file path are skipped; the editor opens only when
            // at least one file remains.
            String filePath = FileUtils.getPathFromUri(this, uri.toString());
            if (filePath != null) {
                File file = new File(filePath);
                selected.add(new SelectedFile(file.getAbsolutePath(), uri));
            }
        }

        if (!selected.isEmpty()) {
            openDoodleEditor(selected);
        }
    }

    public final void handleConversationEvent(ConversationSocketEvent event) {
        // Type matching ignores case. Both permissions and edit events re-render the conversation
        // through showConversation when the ids match, which recomputes canReply, the banner, the
        // sheets and the content card.
        if (!TextUtils.isEmpty(event.getType()) && event.getType().equalsIgnoreCase("permissions")
                && event.getConversation() != null) {
            // Posted to the handler although the bus already delivers on the main thread, so the
            // work runs after the current event dispatch returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (event.getConversation() != null && conversationId != null && conversationId.equals(event.getConversation().getConversationId())) {
                        showConversation(event.getConversation());
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(event.getType()) && event.getType().equalsIgnoreCase("edit")
                && event.getConversation() != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (event.getConversation() != null && conversationId != null && conversationId.equals(event.getConversation().getConversationId())) {
                        showConversation(event.getConversation());
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(event.getType()) && event.getType().equalsIgnoreCase("delete")) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A delete event for this conversation shows a dialog whose positive button
                    // finishes the screen.
                    if (conversationId != null && conversationId.equals(event.getConversationId())) {
                        new ConfirmDialog(ChatWindowActivity.this, 3, R.drawable.ic_delete_dialog,
                                getString(R.string.conversation_deleted),
                                getString(R.string.this_conversation_has_been_deleted),
                                getString(R.string.okay),
                                new ConfirmDialog.ConfirmDialogListener() {
                                    @Override
                                    public void onPositiveClick(int mode) {
                                        finish();
                                    }

                                    @Override
                                    public void onNegativeClick(int mode) {
                                    }
                                }, false, "", false).show();
                    }
                }
            });
        }
    }

    /**
     * Reuses the link-preview layout: the title is the sender, or the reply_you string for the
     * current user's own message, and the description is the message text. The image view shows
     * only for type 2 and gets a file-type icon chosen from the media URL rather than the image
     * itself.
     */
    public final void showReplyPreview(MessageV2 message) {
        binding.layoutInput.layoutPreview.setVisibility(View.VISIBLE);
        binding.layoutInput.ivClosePreview.setVisibility(View.VISIBLE);
        binding.layoutInput.ivPreviewImage.setVisibility(ViewUtils.toVisibility(message.getMessageType() == 2));
        if (ViewUtils.isNotEmpty(message.getMessageAttachmentUrl())) {
            String mediaUrl = presenter.getMediaUrl(message.getMessageAttachmentUrl());
            binding.layoutInput.ivPreviewImage.setImageResource(FileUtils.getIconForFile(mediaUrl));
        }
        String senderName = message.getUserId() == presenter.getCurrentUserId() ? getString(R.string.reply_you) : message.getUserName();
        binding.layoutInput.tvPreviewTitle.setText(senderName);
        binding.layoutInput.tvPreviewDescription.setText(message.getMessageText());
    }

    /**
     * Only hides views; resetting the reply and link-preview flags is left to clearReplyState.
     */
    public final void hideReplyPreview() {
        binding.layoutInput.layoutPreview.setVisibility(View.GONE);
        binding.layoutInput.ivClosePreview.setVisibility(View.GONE);
        binding.layoutInput.ivPreviewImage.setVisibility(View.GONE);
    }

    /**
     * Handle incoming socket events related to messages (add, seen, etc.)
     */
    public final void handleMessageEvent(MessageSocketEvent event) {
        // ADD events for this conversation are handled first, then every event of any type or
        // conversation goes to MessageEventDispatcher, then SEEN events update ticks. Any
        // exception is logged and the auto-scroll below still runs.
        try {
            // Case 1: New message added to the conversation
            if (event.getType() != null && event.getType().equalsIgnoreCase(AppConstants.MessageSocketType.ADD.getValue())
                    && event.getMessage() != null
                    && event.getMessage().getConversationId().equals(conversationId)) {
                // The current user's own message replaces the local optimistic row after the
                // event's identifier key is copied onto it. Messages from others are inserted, and
                // receive and then seen status updates are sent.
                if (event.getMessage().getUserId() == presenter.getCurrentUserId()) {
                    event.getMessage().setMessageIdentifierKey(event.getMessageIdentifierKey());
                    messageAdapter.updateMessage(event.getMessage());
                } else {
                    messageAdapter.addMessage(event.getMessage(), "SOURCE_MESSAGE_RECIEVED");

                    messageAdapter.setLoading(false);
                    if (messageAdapter.getItemCount() == 0) {
                        binding.layoutEmpty.setVisibility(View.VISIBLE);
                    } else {
                        binding.layoutEmpty.setVisibility(View.GONE);
                    }
                    chatApi.updateMessageStatus(event.getMessage().getConversationId(), event.getMessage().getMessageId(), "receive");
                    // A new Handler is used here rather than the activity handler, so this 250 ms
                    // seen update is not removed by onDestroy.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chatApi.updateMessageStatus(event.getMessage().getConversationId(), event.getMessage().getMessageId(), "seen");
                        }
                    }, 250L);
                }
            }

            // Forward event to helper class
            MessageEventDispatcher.dispatch(event, messageAdapter);

            // Case 2: Message marked as seen
            if (event.getType() != null && event.getType().equalsIgnoreCase(AppConstants.MessageSocketType.SEEN.getValue())) {
                // Mark individual message as seen
                if (event.getConversationId() != null
                        && conversationId != null && conversationId.equals(event.getConversationId())
                        && event.getMessageId() != null) {
                    // A single id is marked only for this conversation. The list form below runs
                    // whenever the event carries both a message and a non-empty id list, without
                    // checking the conversation id.
                    messageAdapter.markSeen(event.getMessageId());
                }

                // Mark list of messages as seen
                if (event.getMessage() != null
                        && event.getMessageIdList() != null
                        && event.getMessageIdList().size() > 0) {
                    messageAdapter.updateSeen(event.getMessageIdList());
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }

        // Keep the newest message in view when the list is already at the bottom
        if (firstVisiblePosition == 0) {
            scrollToTop();
        }
    }

    /**
     * Handle online/offline events
     */
    public final void handleOnlineEvent(OnlineOfflineSocketEvent event) {
        // A YES value shows the online dot; anything else makes it INVISIBLE rather than GONE, so
        // the header keeps its space.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (event.getConversationId() != null &&
                        event.getConversationId().equals(conversationId) && binding.ivOnlineStatus != null) {
                    if (event.isOnline() == AppConstants.YesNo.YES.getValue()) {
                        binding.ivOnlineStatus.setVisibility(View.VISIBLE);
                    } else {
                        binding.ivOnlineStatus.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onNoConversation() {
        // Creates an empty conversation with the stored source values only when the presenter has
        // none, then restores the default text into the input once.
        if (presenter.getConversation2() == null) {
            presenter.createConversation(null, "", null, conversationSource, conversationSourceId);
        }
        restoreDraft();
    }

    public void sendMessage() {
        // Returns silently when replying is off. Otherwise the reply preview is hidden even if the
        // trimmed text is blank and nothing is sent.
        if (!canReply) {
            return;
        }

        hideReplyPreview();

        if (String.valueOf(binding.layoutInput.etMessage.getText()).trim().isEmpty()) return;

        // Without a conversation, the trimmed text goes to createConversation and the input is
        // cleared; no local row is added on this path.
        if (presenter.getConversation2() == null) {
            String text = binding.layoutInput.etMessage.getText() != null ? binding.layoutInput.etMessage.getText().toString().trim() : null;
            presenter.createConversation(text, "", null, conversationSource, conversationSourceId);
            binding.layoutInput.etMessage.setText("");
        } else {
            // The adapter is marked loading and fully redrawn before the new local row is added.
            messageAdapter.setLoading(true);
            messageAdapter.notifyDataSetChanged();
            String messageText = binding.layoutInput.etMessage.getText().toString().trim();
            MessageV2 message = buildOutgoingMessage(presenter.getConversation2().getConversationId(), messageText);
            // trackReplySent reads isReplying before it is reset. parentMessageDetails stays set,
            // but buildOutgoingMessage ignores it once isReplying is false.
            trackReplySent(isReplying);
            isReplying = false;
            messageAdapter.addMessage(message, "SOURCE_MESSAGE_SEND");

            if (messageAdapter.getItemCount() == 0) {
                binding.layoutEmpty.setVisibility(View.VISIBLE);
            } else {
                binding.layoutEmpty.setVisibility(View.GONE);
            }
            // Scrolls to position 0 so the new row at the bottom is visible, and hides the
            // scroll-down button.
            scrollToLatest();

            chatApi.sendMessage(message, new MessageSendCallback() {
                @Override
                public void onMessageSent(MessageSocketEvent event) {
                    // The server's confirmation is handled 100 ms later through
                    // handleMessageEvent, where the identifier key matches it to the local row. A
                    // failed send only shows a connection error.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleMessageEvent(event);
                        }
                    }, 100L);
                }

                @Override
                public void onMessageNotSent() {
                    showMessage(R.string.connection_error);
                }
            });

            // The input is cleared right after sending, not when the send is confirmed.
            binding.layoutInput.etMessage.setText("");
        }
    }

    public final void handleTogglePinEvent(TogglePinChatSocketEvent event) {
        // Pin events with a pinned message are drawn only for this conversation.
        if (Objects.equals(event.getType(), "pin") && event.getPinnedMessage() != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (conversationId != null && event.getConversationId() != null && event.getConversationId().equals(conversationId)) {
                        showPinnedMessage(event.getPinnedMessage());
                    }
                }
            });
        }
        // Unpin events hide every pinned view without checking the conversation id, and they run
        // directly on the calling thread, which the bus subscription makes the main thread.
        if (Objects.equals(event.getType(), "unpin")) {
            binding.layoutPinnedMedia.setVisibility(View.GONE);
            binding.layoutPinnedText.setVisibility(View.GONE);
            binding.tvReadMore.setVisibility(View.GONE);
            binding.layoutPinned.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetTextI18n")
    public final void handleTypingEvent(TypingSocketEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // One-to-one chats show a plain is-typing label; groups format the sender's name
                // into the label.
                if (event.getConversationId() != null &&
                        event.getConversationId().equals(conversationId) &&
                        !TextUtils.isEmpty(event.getUserName()) &&
                        binding.tvTyping != null &&
                        presenter.getConversation2() != null) {
                    if (presenter.getConversation2().getConversationType() == AppConstants.ConversationType.ONE_2_ONE.getValue()) {
                        binding.tvTyping.setText(R.string.is_typing);
                    } else {
                        binding.tvTyping.setText(String.format(getString(R.string.user_is_typing), event.getUserName()));
                    }
                }
            }
        });

        // Removing and reposting on every event, including events for other conversations, means
        // the label clears 3 s after the last typing event.
        handler.removeCallbacks(typingStopRunnable);
        handler.postDelayed(typingStopRunnable, 3000L);
    }

    @Override
    public void showNoInternetBanner(boolean isAutoHide) {
        binding.tvBanner.setText(R.string.no_internet1);
        binding.tvBanner.setBackgroundColor(ContextCompat.getColor(this, R.color.orangeLight));
        binding.tvBanner.setVisibility(View.VISIBLE);
        // Hides itself after 3 s only when asked; ConnectivityReceiver passes false so the offline
        // banner stays.
        if (isAutoHide) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    binding.tvBanner.setVisibility(View.GONE);
                }
            }, 3000L);
        }
    }

    @Override
    public void openSettingsIfDenied(PermissionUseCase result) {
        if (result instanceof PermissionUseCase.PhotoStoragePermission) {
            if (result.isGranted()) {
                openPhotoPicker();
            } else {
                showMessage(getString(R.string.camera_storage_permission_required));
            }
        } else if (result instanceof PermissionUseCase.DocumentStoragePermission) {
            if (result.isGranted()) {
                openDocumentPicker();
            } else {
                showMessage(getString(R.string.camera_storage_permission_required));
            }
        } else if (result instanceof PermissionUseCase.CameraPermission) {
            if (result.isGranted()) {
                pickerUtil.openPicker("camera", false);
            } else {
                showMessage(getString(R.string.camera_permission_is_required));
            }
        } else if (result instanceof PermissionUseCase.AudioPermission) {
            if (result.isGranted()) {
                showRecordDialog();
            } else {
                showMessage(getString(R.string.microphone_storage_permission_required));
            }
        }
        super.openSettingsIfDenied(result);
    }

    public void showUnpinDialog(PinnedMessageDetails pinnedMessageDetails) {
        Dialog dialog = new ActionDialog(this, 1, R.drawable.ic_unpin, getString(R.string.unpin_chat), "",
                getString(R.string.yes_do_this), new ActionDialog.ActionDialogListener() {
            @Override
            public void onConfirm(int mode) {
                // Confirming hides the pinned bar at once; the unpin is emitted with the current
                // user id only when the conversation has an id.
                binding.layoutPinned.setVisibility(View.GONE);
                if (presenter.getConversation2() != null
                        && presenter.getConversation2().getConversationId() != null) {
                    chatApi.togglePinMessage(pinnedMessageDetails, "unpin", presenter.getConversation2().getConversationId(), presenter.getCurrentUserId());
                }
            }

            @Override
            public void onCancel(int mode) {
            }
        }, true, getString(R.string.no_cancel), true, getString(R.string.unpin_message_info), false);
        // setCancelable(false) stops back presses and outside taps from dismissing the dialog.
        dialog.setCancelable(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public String generateMessageIdentifierKey() {
        // Concatenates "android:", a random int from 0 up to Integer.MAX_VALUE exclusive, and a
        // trailing "1". Example: nextInt returning 42 gives "android:421".
        return "android:" + new Random().nextInt(Integer.MAX_VALUE) + "1";
    }

    @Override
    public void sendAttachmentMessage(MessageV2 message) {
        // Adds the attachment row locally, then starts SendChatMessageService with the message and
        // a ResultReceiver in a bundle. Result code 1 carries the uploaded message, which is sent
        // over the socket when the conversation has an id or else used to create the conversation.
        // Code 2 shows the upload-failed message; other codes are ignored and exceptions are
        // printed.
        if (presenter.getConversation2() != null && presenter.getConversation2().getConversationId() != null) {
            message.setConversationId(presenter.getConversation2().getConversationId());
        }
        // A new key is generated here, replacing any key the message already had, so the socket
        // echo can be matched to this row.
        message.setMessageIdentifierKey(generateMessageIdentifierKey());
        messageAdapter.addMessage(message, "SOURCE_ATTACHMENT");
        messageAdapter.setLoading(true);
        if (messageAdapter.getItemCount() == 0) {
            binding.layoutEmpty.setVisibility(View.VISIBLE);
        } else {
            binding.layoutEmpty.setVisibility(View.GONE);
        }
        scrollToTop();
        ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                try {
                    if (resultCode == 1) {
                        MessageV2 uploadedMessage = (MessageV2) resultData.get("message");
                        if (uploadedMessage != null) {
                            if (presenter.getConversation2() != null
                                    && presenter.getConversation2().getConversationId() != null) {
                                chatApi.sendMessage(uploadedMessage, new MessageSendCallback() {
                                    @Override
                                    public void onMessageSent(MessageSocketEvent event) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                handleMessageEvent(event);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onMessageNotSent() {
                                        showMessage(R.string.connection_error);
                                    }
                                });
                            } else {
                                presenter.createConversation(uploadedMessage.getMessageText(),
                                        uploadedMessage.getMessageAttachmentUrl(), uploadedMessage,
                                        conversationSource, conversationSourceId);
                            }
                        }
                    } else if (resultCode == 2) {
                        showMessage(getString(R.string.attachment_upload_failed));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Intent intent = new Intent(this, SendChatMessageService.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("param_result_receiver", resultReceiver);
        bundle.putParcelable("param_message", message);
        intent.putExtra("param_bundle", bundle);
        startService(intent);
    }

    public final void openDocumentPicker() {
        // Both picker calls pass true, while the camera path passes false.
        pickerUtil.openPicker("document", true);
    }

    /**
     * Every picked or captured image goes through DoodleActivity with request code 12345.
     * onActivityResult then sends the edited files or, on a more-images request, reopens the photo
     * picker.
     */
    public void openDoodleEditor(ArrayList<SelectedFile> selectedFiles) {
        Intent intent = new Intent(this, DoodleActivity.class);
        intent.putParcelableArrayListExtra("FILE_PATHS_LIST", selectedFiles);
        startActivityForResult(intent, 12345);
    }

    public final void openPhotoPicker() {
        pickerUtil.openPicker("photo", true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles three request codes: 123 from openUserProfile updates the header image, 1234
        // from onGroupInfoClicked refreshes the conversation, and 12345 from the doodle editor
        // sends files. Other codes reach only the superclass.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            if (resultCode == RESULT_OK && data != null && data.hasExtra("img_url")) {
                presenter.getCurrentParticipant().setImageUrl(data.getStringExtra("img_url"));
                updateHeader();
            }
        } else if (requestCode == 1234) {
            if (data != null && data.hasExtra("EXT_TO_UPDATE_CONVERSTAION")) {
                hasChanged = true;
                presenter.fetchConversation(conversationId);
            }
        } else if (requestCode == 12345 && resultCode == RESULT_OK && data != null) {
            ArrayList<SelectedFile> editedFiles = data.getParcelableArrayListExtra("EDITED_IMAGE_PATHS");
            // A more-images request reopens the photo picker with the same permission check as
            // requestImagePermissions, and keeps the edited files in pendingEditedFiles so
            // sendPickedFiles merges them with the next pick.
            if (data.getBooleanExtra("IS_MORE_IMAGES_REQUEST", false)) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    if (isPermissionGranted(Manifest.permission.CAMERA) && isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        openPhotoPicker();
                    } else {
                        requestAppPermissions(1001, presenter.permissionEnums2(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA));
                    }
                } else {
                    openPhotoPicker();
                }
                pendingEditedFiles = new ArrayList<>();
                for (SelectedFile file : editedFiles) {
                    pendingEditedFiles.add(file);
                }
            } else {
                // Otherwise each edited file that has a path is size-checked and sent with the
                // current input text; as in sendDocuments, clearReplyState after the first sent
                // file means only that file carries the reply.
                ArrayList<File> files = new ArrayList<>();
                for (SelectedFile file : editedFiles) {
                    if (file.getFilePath() != null) {
                        files.add(new File(file.getFilePath()));
                    }
                }
                for (File file : files) {
                    if (FileUtils.isFileSizeValid(file)) {
                        presenter.sendFileMessage(file, 1234, String.valueOf(binding.layoutInput.etMessage.getText()).trim(), isReplying, parentMessageDetails);
                        clearReplyState();
                        continue;
                    }
                    showMessage(getString(R.string.file_should_be_1kb_40mb));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            startActivity(new Intent(this, LoginLandingActivity.class)
                    .putExtra("PARAM_TAB_NAME", AppConstants.HomeTab.CHATS.getValue()));
            finish();
        } else if (hasChanged) {
            Intent intent = new Intent();
            intent.putExtra("EXT_TO_UPDATE_CONVERSTAION", true);
            intent.putExtra("PARAM_CONVERSATION_ID", conversationId);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityChatWindowBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        injectDependencies();
        if (getIntent().hasExtra("Participant_Parcel") && getIntent().getParcelableExtra("Participant_Parcel") != null) {
            presenter.addParticipant((DbParticipant) getIntent().getParcelableExtra("Participant_Parcel"));
        }
        if (getIntent().hasExtra("PARAM_CONVERSATION_ID")) {
            String extraConversationId = getIntent().getStringExtra("PARAM_CONVERSATION_ID");
            conversationId = extraConversationId;
            if (extraConversationId == null) {
                // conversationSource and conversationSourceId are still -1 here, because they are
                // read from the intent only in the participant branch below.
                presenter.createConversation(null, "", null, conversationSource, conversationSourceId);
                Log.d(TAG, "Conversation doesn't exist");
            } else {
                presenter.fetchMessages(true, extraConversationId, null);
            }
        } else if (getIntent().hasExtra("Participant_Parcel")
                && getIntent().getParcelableExtra("Participant_Parcel") != null) {
            DbParticipant participant = (DbParticipant) getIntent().getParcelableExtra("Participant_Parcel");
            conversationSource = getIntent().getIntExtra("CONVERSATION_SOURCE", -1);
            conversationSourceId = getIntent().getIntExtra("CONVERSATION_SOURCE_ID", -1);
            presenter.fetchConversationForUser(participant.getUserId());
        }
        if (getIntent().hasExtra("PARAM_DEFAULT_TEXT")) {
            defaultText = getIntent().getStringExtra("PARAM_DEFAULT_TEXT");
        }
        // The online dot starts INVISIBLE unless PARAM_IS_ONLINE is true; handleOnlineEvent
        // updates it later.
        binding.ivOnlineStatus.setVisibility(!getIntent().getBooleanExtra("PARAM_IS_ONLINE", false) ? View.INVISIBLE : View.VISIBLE);
        presenter.setMessageList(new ArrayList<>());
        registerConnectivityReceiver();
        setupViews();
        // The two animations are complementary: hide-up removes the card's click listener when it
        // starts and hides the card when it ends, while visible-down shows the card when it starts
        // and restores attachmentClickListener when it ends, so the card is clickable only when
        // fully shown.
        hideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_hide_up);
        hideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                binding.layoutContentCard.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                binding.layoutContentCard.setOnClickListener(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        visibleDownAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_visible_down);
        visibleDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                binding.layoutContentCard.setOnClickListener(attachmentClickListener);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                binding.layoutContentCard.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Created only now, after setupViews; callbacks that setupViews installs post to it later,
        // when they fire.
        handler = new Handler();
        linkPreviewLoader = new LinkPreviewLoader();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (presenter != null) {
            presenter.onDetach();
        }
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        ValmeraApplication.activeConversationId = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        ValmeraApplication.activeConversationId = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        ValmeraApplication.activeConversationId = conversationId;
        presenter.getConversation2();
        chatApi = ((ValmeraApplication) getApplication()).getDataManager();
        chatApi.connect(presenter.getAuthToken(), presenter.getOrgId());
    }

    public final void openUserProfile() {
        // Opens a profile only for one-to-one chats, when the current user is a tutor, the
        // participant's user id is not -1 and participantUserType, set by showChatUsers, is not
        // the tutor type. Request code 123 brings a new image URL back to the header.
        if (presenter.getCurrentParticipant() != null && presenter.getCurrentParticipant().getUserId() != -1
                && presenter.isTutor() && participantUserType != AppConstants.UserType.TUTOR.getValue()
                && !presenter.isGroupChat()) {
            Intent intent = new Intent(this, UserProfileActivity.class);
            intent.putExtra("EXTRA_USER_ID", String.valueOf(presenter.getCurrentParticipant().getUserId()));
            startActivityForResult(intent, 123);
        }
    }

    public void onMicClicked() {
        // The mic does nothing when replying is off; otherwise the permission check decides
        // between the record dialog and a permission request.
        if (canReply) {
            requestAudioPermissions();
        }
    }

    public void scrollToLatest() {
        // Scrolls immediately to position 0 and hides the scroll-down button; scrollToTop does the
        // same scroll, posted to the list, without touching the button.
        RecyclerView recyclerView = binding.rvMessages;
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            binding.rvMessages.getLayoutManager().scrollToPosition(0);
        }
        binding.fabScrollDown.setVisibility(View.GONE);
    }

    @Override
    public void onChatSetupError() {
        // Any setup error closes the screen after the message is shown.
        showMessage(getString(R.string.error_setting_up_chat));
        finish();
    }

    @Override
    public void showMessages(boolean isClear, ArrayList<MessageV2> messageList) {
        if (hasPendingEditAttachment && messageList.size() > 0 && !TextUtils.isEmpty(editAttachmentPath)) {
            hasPendingEditAttachment = false;

            presenter.onAttachmentReady(messageList.get(0).getMessageId(), editAttachmentPath);
            editAttachmentPath = null;
        }

        if (messageList.size() > 0) {
            lastMessageId = messageList.get(messageList.size() - 1).getMessageId();
        }
        if (isClear) {
            messageAdapter.setMessages(messageList, unreadCount);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (binding.rvMessages != null &&
                            binding.rvMessages.getLayoutManager() != null &&
                            unreadCount > 0) {
                        binding.rvMessages.getLayoutManager().scrollToPosition(unreadCount);
                    }
                }
            }, 250L);

        } else {
            messageAdapter.appendMessages(messageList);
            if (isScrollPending && binding.rvMessages != null && binding.rvMessages.getLayoutManager() != null) {
                isScrollPending = false;
                binding.rvMessages.getLayoutManager().scrollToPosition(messageAdapter.getItems().size() - 1);
                selectedMessageIds.clear();
                selectedMessageIds.add(messageList.get(messageList.size() - 1).getMessageId());
                messageAdapter.setSelectedIds(selectedMessageIds);
            }
        }

        // The empty layout follows the adapter's item count after every update.
        if (messageAdapter.getItemCount() == 0) {
            binding.layoutEmpty.setVisibility(View.VISIBLE);
        } else {
            binding.layoutEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void showConversation(Conversation conversation) {
        if (conversation != null) {
            if (conversation.getConversationId() != null)
                conversationId = conversation.getConversationId();
            presenter.updateConversation(conversation);
            messageAdapter.setConversationType(conversation.getConversationType());

            if (presenter.getCurrentParticipant() == null ||
                    presenter.getCurrentParticipant().getName() == null || hasChanged) {
                DbParticipant participant = new DbParticipant();
                participant.setImageUrl(presenter.getConversation2().getConversationImage());
                participant.setName(presenter.getConversation2().getConversationName());
                presenter.addParticipant(participant);
            }
            updateHeader();

            presenter.fetchChatUsers(conversationId);
            unreadCount = conversation.getUnreadMessageCount();

            setupSelectionSheet();

            // Set conversation UI type based on conversation data
            if (conversation.getConversationType() == AppConstants.ConversationType.ONE_2_ONE.getValue()) {
                conversationUiType = 4;
            } else if (conversation.getConversationType() == AppConstants.ConversationType.GROUP.getValue()) {
                if (conversation.getConversationSource() == AppConstants.ConversationSource.INDIVIDUAL.getValue()) {
                    conversationUiType = 2;
                } else if (conversation.getConversationSource() == AppConstants.ConversationSource.ONLINE_COURSE.getValue()) {
                    conversationUiType = 5;
                } else if (conversation.getConversationSource() == AppConstants.ConversationSource.STUDY_GROUP.getValue()) {
                    conversationUiType = 8;
                } else {
                    conversationUiType = 3;
                }
            } else {
                showEmptyState();
            }

            // Set permissions
            if (presenter.getConversation2().getPermissions() != null) {
                // Admins can always reply; others only when canReply is YES and reply-off status
                // is NO. Example: a non-admin with canReply YES and reply-off YES gets false,
                // which hides the input bar.
                canReply = (presenter.getConversation2().getPermissions().isAdmin() == AppConstants.YesNo.YES.getValue()) ||
                        (presenter.getConversation2().getPermissions().getCanReply() == AppConstants.YesNo.YES.getValue() &&
                                presenter.getConversation2().getTurnOffReplyStatus() == AppConstants.YesNo.NO.getValue());

                updateReplyBanner();
            }

            // Show content card if available
            if (conversation.getContent() != null) {
                showContentCard(conversation.getContent());
            } else {
                binding.layoutContentCard.setVisibility(View.GONE);
            }
        } else {
            showEmptyState();
        }
    }

    @Override
    public void showEmptyState() {
        // Leaves through the same back logic as the back button, including the task-root and
        // hasChanged cases.
        navigateBack();
    }

    public void showConnectedBanner(boolean isAutoHide) {
        // Green connected banner; when auto-hiding it calls updateReplyBanner after 3 s so any
        // replies-off text returns.
        binding.tvBanner.setText(R.string.connected);
        binding.tvBanner.setBackgroundColor(ContextCompat.getColor(this, R.color.ForestGreen));
        binding.tvBanner.setVisibility(View.VISIBLE);
        if (isAutoHide) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    binding.tvBanner.setVisibility(View.GONE);
                    updateReplyBanner();
                }
            }, 3000L);
        }
    }

    public final void showRecordDialog() {
        // Press-and-hold recording: pressing the button starts recording, and lifting it stops,
        // closes the dialog and sends the clip.
        Dialog recordDialog = new Dialog(this);
        recordDialog.setContentView(R.layout.layout_dialog_audio_record);

        voiceAnimation = recordDialog.findViewById(R.id.lavVoice);
        Button btnRecord = recordDialog.findViewById(R.id.btnStartStopRecording);
        btnRecord.setOnTouchListener((v, event) -> onRecordTouch(recordDialog, v, event));
        recordDialog.show();
    }

    public final void startRecording() {
        // Records mono AAC in an MPEG-4 container at 48 kHz and 16 kbit/s, capped at 300000 ms
        // (five minutes). Returns without recording when no file can be created.
        File recordingFile = AttachmentDownloader.INSTANCE.createRecordingFile(this);
        if (recordingFile == null) return;

        audioRecorder = new MediaRecorder();
        audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        audioRecorder.setOutputFile(recordingFile.getPath());
        audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        audioRecorder.setAudioChannels(1);
        audioRecorder.setMaxDuration(300_000);
        audioRecorder.setAudioEncodingBitRate(16000);
        audioRecorder.setAudioSamplingRate(48000);

        // isRecording, the start time and audioAttachment are set only after start succeeds. A
        // failing prepare or start shows an error and leaves isRecording false, so lifting the
        // finger does nothing.
        try {
            audioRecorder.prepare();
            audioRecorder.start();
            recordingStartTime = System.currentTimeMillis();
            isRecording = true;

            audioAttachment = new Attachment();
            audioAttachment.setLocalPath(recordingFile.getPath());
            voiceAnimation.playAnimation();

            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // Vibrates for 100 ms, using VibrationEffect on Android 8.0 (API 26) and later and
                // the older duration call before that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(100);
                }
            }
            showMessage(getString(R.string.recording_started));

        } catch (Exception e) {
            showMessage(getString(R.string.recording_failed));
            Log.e("AUDIO", "prepare() failed " + e.getMessage());
        }
    }

    public final void stopRecording() {
        isRecording = false;
        voiceAnimation.cancelAnimation();
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(100);
        }
        // Exceptions from stop are printed, and the recorder is released and set to null in every
        // case.
        try {
            audioRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (audioRecorder != null) audioRecorder.release();
            audioRecorder = null;
        }

        // Discard if too short
        if ((System.currentTimeMillis() - recordingStartTime) <= 1000) {
            showMessage(getString(R.string.recording_too_short));
            audioAttachment = null;
        }

        if (audioAttachment != null) {
            File file = new File(audioAttachment.getLocalPath());
            boolean isFileValid = FileUtils.isFileSizeValid(file);
            // A file outside the allowed size returns before sending and leaves the reply state as
            // it was.
            if (!isFileValid) {
                showMessageRes(R.string.file_should_be_1kb_40mb);
                return;
            }
            presenter.sendFileMessage(
                    file,
                    1221,
                    "",
                    isReplying,
                    parentMessageDetails
            );
            clearReplyState();
        }
    }

    private boolean onRecordTouch(Dialog dialog, View v, MotionEvent event) {
        // Only press and release are consumed; returning true on ACTION_DOWN is needed to receive
        // the later ACTION_UP. The stop path runs only if startRecording succeeded.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                return true;
            case MotionEvent.ACTION_UP:
                if (isRecording) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    stopRecording();
                }
                return true;
            default:
                return false;
        }
    }

    public void navigateBack() {
        // Every in-app back action, including showEmptyState, goes through onBackPressed.
        onBackPressed();
    }

    public final void showExpandedText(String messageText) {
        // Expands the pinned text to unlimited lines and appends a bold, primary-coloured,
        // non-underlined read-less link. Tapping it collapses the text to one line, shows
        // read-more again and restores the plain text. LinkMovementMethod is what lets the
        // ClickableSpan receive taps.
        binding.tvReadMore.setVisibility(View.GONE);
        binding.tvPinnedMessage.setMaxLines(Integer.MAX_VALUE);
        binding.tvPinnedMessage.setText("");
        SpannableString clickableText = new SpannableString(getString(R.string.read_less_capital));
        clickableText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                binding.tvPinnedMessage.setMaxLines(1);
                binding.tvReadMore.setVisibility(View.VISIBLE);
                binding.tvPinnedMessage.setText(messageText);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(ChatWindowActivity.this, R.color.colorPrimary)); // link color
                ds.setUnderlineText(false);
            }
        }, 0, clickableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Bold Helper string
        clickableText.setSpan(new StyleSpan(Typeface.BOLD), 0, clickableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Set combined text
        binding.tvPinnedMessage.setText(TextUtils.concat(messageText, clickableText));
        binding.tvPinnedMessage.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void showChatUsers(List<ChatUser> userList) {
        for (ChatUser user : userList) {
            if (user.getUserId() != presenter.getCurrentUserId() && presenter.getCurrentParticipant() != null) {
                presenter.getCurrentParticipant().setUserId(user.getUserId());
                participantUserType = user.getUserType();
            }
        }
    }

    public final void fetchLinkPreview(String txt) {
        // Runs on the Timer thread. The whole typed text must match Patterns.WEB_URL, so text with
        // words around a link gets no preview. Cached previews are shown directly; anything else
        // is fetched.
        URLSpan urlSpan = new URLSpan(txt);
        String url = null;

        if (Patterns.WEB_URL.matcher(urlSpan.getURL()).matches()) {
            url = urlSpan.getURL();
        }

        if (url != null) {
            if (LinkPreviewCache.getInstance().get(url) == null) {
                fetchLinkPreviewData(url);
            } else {
                showLinkPreview(LinkPreviewCache.getInstance().get(url));
            }
        }
    }


    @Override
    public void openImageEditor(String filePath) {
        ArrayList<SelectedFile> selected = new ArrayList<>();
        selected.add(new SelectedFile(filePath, null));
        openDoodleEditor(selected);
    }

    public void scrollToTop() {
        if (binding.rvMessages == null) return;
        // Posted to the list so it runs after the pending layout pass and counts rows just added.
        binding.rvMessages.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.LayoutManager layoutManager = binding.rvMessages.getLayoutManager();
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(0);
                }
            }
        });
    }

    @Override
    public void onGroupLeft() {
        // Leaving succeeds with a message and a RESULT_OK finish.
        showMessage(getString(R.string.gp_left_successfully));
        finishWithResult();
    }

    public final void showContentCard(Content content) {
        // The header prefers the new-style text, with its <<headerTimestamp>> placeholder replaced
        // by the formatted time when a time is given; otherwise it uses the plain header text, or
        // hides.
        if (!TextUtils.isEmpty(content.getHeaderTextNew())) {
            binding.tvHeader.setVisibility(View.VISIBLE);
            String headerText = content.getHeaderTextNew();
            if (content.getHeaderTimestamp() != null) {
                String headerTimeStamp = DateUtils3.INSTANCE.formatTimestamp(content.getHeaderTimestamp(), DateUtils3.FORMAT_TIME);
                if (headerTimeStamp != null)
                    headerText = headerText.replace("<<headerTimestamp>>", headerTimeStamp);
            }
            binding.tvHeader.setText(headerText);
        } else if (!TextUtils.isEmpty(content.getHeaderText())) {
            binding.tvHeader.setVisibility(View.VISIBLE);
            binding.tvHeader.setText(content.getHeaderText());
        } else {
            binding.tvHeader.setVisibility(View.GONE);
        }

        // The card shows only when the content has a type. Fields are filled only when present, so
        // absent values keep whatever the views already held. A video type in any letter case sets
        // isVideoContent, enabling the scroll animations, and shows the play overlay.
        if (!TextUtils.isEmpty(content.getType())) {
            binding.layoutContentCard.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(content.getNameText())) {
                TextView tvName = binding.layoutContentCard.findViewById(R.id.tvNameText);
                tvName.setText(content.getNameText());
            }
            if (!TextUtils.isEmpty(content.getTutorText())) {
                TextView tvTutorText = binding.layoutContentCard.findViewById(R.id.tvTutorText);
                tvTutorText.setText(content.getTutorText());
            }

            TextView tvTime = binding.layoutContentCard.findViewById(R.id.tvTime);
            if (content.getTimeStamp() != null) {
                // The date-time pattern is built by formatting the comma-separated resource string
                // with the date and time formats.
                String format = String.format(getString(R.string.comma_separated_full_date_time), DateUtils3.FORMAT_DATE, DateUtils3.FORMAT_TIME);
                String timeStamp = DateUtils3.INSTANCE.formatTimestamp(content.getTimeStamp().longValue(), format);
                tvTime.setText(timeStamp);
            } else if (!TextUtils.isEmpty(content.getTimeText())) {
                tvTime.setText(content.getTimeText());
            }
            if (!TextUtils.isEmpty(content.getImageUrl())) {
                ImageView ivThumbnail = binding.layoutContentCard.findViewById(R.id.iv_thumbnail);
                Glide.with(binding.layoutContentCard.getContext()).load(content.getImageUrl()).into(ivThumbnail);
            }
            if (content.getType() != null && content.getType().equalsIgnoreCase("video")) {
                isVideoContent = true;
                binding.layoutContentCard.findViewById(R.id.iv_thumbnail_video).setVisibility(View.VISIBLE);
                binding.layoutContentCard.findViewById(R.id.iv_play).setVisibility(View.VISIBLE);
            }
            TextView tvVideoDuration = binding.layoutContentCard.findViewById(R.id.tv_video_duration);
            if (!TextUtils.isEmpty(content.getDuration())) {
                tvVideoDuration.setVisibility(View.VISIBLE);
                tvVideoDuration.setText(content.getDuration());
            } else tvVideoDuration.setVisibility(View.GONE);

            // The listener is kept in attachmentClickListener so the visible-down animation can
            // restore it after hiding.
            attachmentClickListener = v -> onContentClicked(content, v);
            binding.layoutContentCard.setOnClickListener(attachmentClickListener);
        }
    }

    public final void restoreDraft() {
        // Applies defaultText once, sharing the guard with updateReplyBanner; later calls leave
        // the input alone.
        if (!isDefaultTextApplied && !TextUtils.isEmpty(defaultText)) {
            isDefaultTextApplied = true;
            binding.layoutInput.etMessage.setText(defaultText);
        }
    }

    public final void showLinkPreview(LinkPreview linkPreview) {
        // Called from the Timer thread or a loader callback, so the view work is moved to the main
        // thread.
        runOnUiThread(() -> applyLinkPreview(linkPreview));
    }

    /**
     * -1 until showChatUsers runs; openUserProfile compares it against the tutor type.
     */
    public int participantUserType = -1;

    public final void showTextPin(PinnedMessageDetails pin) {
        // The read-more link of a text pin expands it through onPinnedTextClicked.
        showPinnedText(pin.getMessageText());
        binding.tvReadMore.setOnClickListener(v -> onPinnedTextClicked(pin, v));
    }

    public final void showMediaPin(PinnedMessageDetails pin) {
        // Both media icons download and open the attachment. The icon is chosen from the file type
        // of the resolved media URL, and the file-name and caption rows hide when their text is
        // empty.
        binding.ivPinnedAttachment.setVisibility(View.VISIBLE);
        binding.ivPinnedDownload.setVisibility(View.VISIBLE);
        binding.ivPinnedAttachment.setOnClickListener(v -> onPinnedAttachmentClicked(pin, v));
        binding.ivPinnedDownload.setOnClickListener(v -> onPinnedThumbnailClicked(pin, v));

        // Set Media Type
        String url = presenter.getMediaUrl(pin.getMessageAttachmentUrl());
        binding.ivPinnedAttachment.setImageResource(FileUtils.getIconForFile(url));

        String fileNameText = FileUtils.getFileName(this, url);
        boolean isFileNameAvailable = ViewUtils.isNotEmpty(fileNameText);
        binding.tvPinnedFileName.setVisibility(isFileNameAvailable ? View.VISIBLE : View.GONE);
        binding.tvPinnedFileName.setText(fileNameText);

        // Show Text
        boolean isVisible = ViewUtils.isNotEmpty(pin.getMessageText());
        binding.tvPinnedCaption.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        binding.tvPinnedCaption.setText(pin.getMessageText());
    }

    public final void setupAttachmentSheet() {
        // Reuses the chat options layout with only the first three options and cancel. Built once
        // in setupViews and shown from showAttachmentSheet.
        attachmentSheet = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.layout_bottomsheet_chats_new, null);
        TextView tvDocument = sheetView.findViewById(R.id.tv_option_1);
        TextView tvImage = sheetView.findViewById(R.id.tv_option_2);
        TextView tvCamera = sheetView.findViewById(R.id.tv_option_3);
        TextView tvCancel = sheetView.findViewById(R.id.tv_cancel);
        tvDocument.setVisibility(View.VISIBLE);
        tvImage.setVisibility(View.VISIBLE);
        tvCamera.setVisibility(View.VISIBLE);
        tvDocument.setText(R.string.document);
        tvImage.setText(R.string.image);
        tvCamera.setText(R.string.camera);
        tvDocument.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_doc_gray, 0, 0, 0);
        tvImage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image_gray, 0, 0, 0);
        tvCamera.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_camera_pic, 0, 0, 0);
        tvDocument.setOnClickListener(this::onDocumentOptionClicked);
        tvImage.setOnClickListener(this::onImageOptionClicked);
        tvCamera.setOnClickListener(this::onCameraOptionClicked);
        tvCancel.setOnClickListener(this::onAttachmentCancelClicked);
        attachmentSheet.setContentView(sheetView);
    }


    /**
     * Set by onConversationCreated and consumed by the next non-empty showMessages, which resets
     * both fields.
     */
    public String editAttachmentPath = null;
    public boolean hasPendingEditAttachment = false;
    /**
     * Edited files kept after a more-images request, merged into the next pick by sendPickedFiles.
     */
    private ArrayList<SelectedFile> pendingEditedFiles = new ArrayList<>();
    /**
     * Clears the typing label; handleTypingEvent reposts it 3 s after each typing event.
     */
    public Runnable typingStopRunnable = new Runnable() {
        @Override
        public void run() {
            if (binding.tvTyping != null) {
                binding.tvTyping.setText("");
            }
        }
    };

}
