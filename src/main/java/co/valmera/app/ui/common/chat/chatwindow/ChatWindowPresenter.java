/*
 * Acts as the presenter behind a chat window: it turns view requests into DataManager network
 * calls and passes results back to the view. Each call runs on the io scheduler, is delivered on
 * the ui scheduler and is added to the shared CompositeDisposable, and every callback returns
 * early unless the view is still attached. The conversation, the participant and the loading and
 * hasMoreMessages paging flags are shared state that several methods read and write. Failures are
 * packed into a Bundle under a tag and passed to handleApiError, and handleApiResponse reads the
 * same keys back to repeat the matching call. It also builds the Gson request bodies, finds or
 * downloads attachment files, and formats time labels and file extensions.
 */
package co.valmera.app.ui.common.chat.chatwindow;

import android.os.Bundle;
import android.text.TextUtils;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.R;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.chat.CreateConversationResponse;
import co.valmera.app.data.model.chat.DbMessage;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.ConversationMessagesResponse;
import co.valmera.app.data.model.chatV2.ConversationModelV2;
import co.valmera.app.data.model.chatV2.MessageStatus;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.ParentMessageDetails;
import co.valmera.app.data.model.chatV2.ParticipantsResponseModel;
import co.valmera.app.data.model.chatV2.ReportAbusiveChat;
import co.valmera.app.data.model.chatV2.ReportConversationModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;

import scheduler.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import data.DataManager;


import analytics.AnalyticsTracker;

import utils.ViewUtils;

import utils.AppConstants;
import utils.AttachmentDownloader;
import utils.DateUtils2;
import utils.DateUtils3;
import utils.ErrorLogger;
import utils.FileUtils;

import callbacks.DownloadCallback;

/**
 * V is bound to ChatWindowView, so every getMvpView() call below can use the chat-specific view
 * callbacks, while BasePresenter supplies the data manager, schedulers and disposables.
 */
public class ChatWindowPresenter<V extends ChatWindowView> extends BasePresenter<V> implements ChatWindowMvpPresenter<V> {

    /**
     * Set only through updateConversation and may stay null, so isGroupChat and sendFileMessage
     * both check it for null before reading it.
     */
    public Conversation conversation;
    public int pageSize = 100;
    public int pageOffset = 0;
    /**
     * Starts true, becomes false when onMessagesLoaded receives an empty page, and is set back to
     * true only by fetchMessages with reset.
     */
    public boolean hasMoreMessages = true;
    /**
     * Shared guard for fetchMessages and fetchMessagesUntil. Both set it before their request and
     * clear it in their success and error callbacks, so only one page request runs at a time
     * across the two paths.
     */
    public boolean loading = false;
    public boolean reloading = false;
    public ArrayList<DbMessage> messages;
    /**
     * createConversation does nothing while this is null, and its user id becomes the only entry
     * of participantList in the start request.
     */
    public DbParticipant participant;

    public ChatWindowPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                               CompositeDisposable disposableManager) {
        super(dataManager, schedulerProvider, disposableManager);
    }

    @Override
    public void updateConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    @Override
    public void addParticipant(DbParticipant participant) {
        this.participant = participant;
    }

    @Override
    public void setMessageList(ArrayList<DbMessage> messages) {
        this.messages = messages;
    }

    @Override
    public DbParticipant getCurrentParticipant() {
        return participant;
    }

    @Override
    public boolean isGroupChat() {
        // A null conversation counts as not a group, so this is safe to call before
        // updateConversation.
        return conversation != null && conversation.getConversationType() == AppConstants.ConversationType.GROUP.getValue();
    }

    @Override
    public boolean hasMoreMessages() {
        return hasMoreMessages;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    /**
     * Turns the timestamp into the dash date format and compares it with today's date in the same
     * format. The result is the localized "today" string, the localized "yesterday" string, or
     * otherwise the converted date itself.
     */
    @Override
    public String getTimeLabel(String dateTime) {
        /// yyyy-MM-dd'T'HH:mm:ss.SSS'Z'  this is current format
        String nowDate = DateUtils3.INSTANCE.getTodayDate();
        String date = DateUtils3.INSTANCE.convertDateFormat(dateTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils3.DATE_FORMAT_DATE_DASH);
        // The comparison ignores case, but both sides come from the same formatter, so in practice
        // it compares equal date strings.
        if (nowDate.equalsIgnoreCase(date)) {
            return ValmeraApplication.appContext.getString(R.string.today);
        } else if (DateUtils2.isYesterday(DateUtils3.DATE_FORMAT_DATE_DASH, nowDate, date)) {
            return ValmeraApplication.appContext.getString(R.string.yesterday);
        }
        return date;
    }

    /**
     * Worked example: for "img/upload/a.jpg", indexOf("upload/") is 4 and 4 + 7 is 11, the index
     * just past the slash, giving "img/upload/w_300,h_300,e_blur:500/a.jpg". If "upload/" is
     * absent, indexOf is -1 and the insert position becomes 6.
     */
    @Override
    public String getInitials(String url) {
        // inserts the blur transformation right after "upload/"
        return DateUtils2.insertString(url, "w_300,h_300,e_blur:500/", url.indexOf("upload/") + 7);
    }

    /**
     * Returns the attachment URL's extension including the dot, taken from the last dot, so
     * "photo.final.jpg" gives ".jpg". It returns null when there is no URL or the URL has no dot.
     */
    @Override
    public String getMessageText(MessageV2 firstItem) {
        if (firstItem.getMessageAttachmentUrl() != null && firstItem.getMessageAttachmentUrl().contains(".")) {
            return firstItem.getMessageAttachmentUrl().substring(firstItem.getMessageAttachmentUrl().lastIndexOf("."));
        }
        return null;
    }

    /**
     * Reformats an ISO timestamp of the form yyyy-MM-dd'T'HH:mm:ss.SSS'Z' into the server date
     * format.
     */
    @Override
    public String getFileName(String messageTime) {
        return DateUtils3.INSTANCE.convertDateFormat(messageTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils3.DATE_FORMAT_SERVER);
    }

    @Override
    public String getMimeType(String messageText) {
        return messageText.trim();
    }

    /**
     * Returns the access token. reportConversation and fetchReportOptions pass it as the first
     * argument, the same position where the other calls pass getAccessToken().
     */
    @Override
    public String getConversationId3() {
        return getDataManager().getAccessToken();
    }

    /**
     * Both this method and getLoggedInUser delegate to buildUserModel, so they return models built
     * the same way.
     */
    @Override
    public UserBaseModel getSessionUser() {
        return buildUserModel();
    }

    @Override
    public UserBaseModel getLoggedInUser() {
        return buildUserModel();
    }

    @Override
    public String getAuthToken() {
        return getDataManager().getAccessToken();
    }

    @Override
    public int getOrgId() {
        return getDataManager().getOrgId();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public int getCurrentUserId() {
        return getDataManager().getUserId();
    }

    /**
     * True only when the message carries a non-empty attachment URL.
     */
    @Override
    public boolean canDeleteMessage(MessageV2 message) {
        return message.getMessageAttachmentUrl() != null && !TextUtils.isEmpty(message.getMessageAttachmentUrl());
    }

    /**
     * An empty or null input gives an empty string. Any other value is treated as an ISO timestamp
     * and reformatted to the dash date format.
     */
    @Override
    public String getAvatarUrl(String url) {
        return TextUtils.isEmpty(url) ? "" : DateUtils3.INSTANCE.convertDateFormat(url, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils3.DATE_FORMAT_DATE_DASH);
    }

    /**
     * Looks up a stored path for the given key through the data manager. Null or empty keys
     * short-circuit to null without any lookup.
     */
    @Override
    public String getThumbnailUrl(String localPath) {
        if (localPath != null && !localPath.isEmpty()) {
            return getDataManager().getDownloadedFilePath(localPath);
        }
        return null;
    }

    /**
     * The input must contain a dot. The result is the text from the last dot onward, so "clip.mp4"
     * gives ".mp4".
     */
    @Override
    public String getMediaUrl(String url) {
        return url.substring(url.lastIndexOf("."));
    }

    /**
     * Returns whether a local copy of the attachment exists on disk. It checks the message's own
     * local path first, and otherwise checks the path stored under the message id.
     */
    @Override
    public boolean isOwnMessage(MessageV2 message) {
        if (!TextUtils.isEmpty(message.getMessageAttachmentLocalPath())) {
            String localPath = message.getMessageAttachmentLocalPath();
            File file = new File(localPath);
            return file.exists();
        } else {
            String localPath = getThumbnailUrl(message.getMessageId());
            return localPath != null && !TextUtils.isEmpty(localPath) && new File(localPath).exists();
        }
    }

    /**
     * The selected user id is sent only when ViewUtils.isValidId accepts it, otherwise null. The
     * current user id is always sent as the last argument, which is the same pattern as the other
     * requests here.
     */
    @Override
    public void reportConversation(ReportAbusiveChat item) {
        getCompositeDisposable().add(getDataManager()
                .reportConversation(getConversationId3(), item, ViewUtils.isValidId(getDataManager().getSelectedUserId()) ? getDataManager().getSelectedUserId() : null, getDataManager().getUserId())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(aBoolean -> onReportConversationSuccess(aBoolean), throwable -> onReportConversationError(throwable)));
    }

    @Override
    public void fetchConversation(String conversationId) {

        // The network check happens before any loading indicator, so an offline call shows the
        // banner and the toast and never reaches the data manager.
        if (!getMvpView().isNetworkAvailable()) {
            getMvpView().showNoInternetBanner(false);
            getMvpView().showErrorToast(R.string.no_internet_connection);
            return;
        }

        if (isViewAttached())
            getMvpView().showRefreshLoading();
        // Here the selected user id is sent as null only when it equals -1, instead of going
        // through ViewUtils.isValidId as the other requests do.
        getCompositeDisposable().add(getDataManager()
                .getConversation(getDataManager().getAccessToken(), conversationId, getDataManager().getSelectedUserId() == -1 ? null : getDataManager().getSelectedUserId(), getDataManager().getUserId())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(conversationModelV2 -> onConversationLoaded(conversationModelV2), throwable -> onGetConversationError(conversationId, throwable)));
    }

    /**
     * Loads the messages between a parent message and a given message. Unlike fetchMessages, it
     * neither reads nor changes hasMoreMessages.
     */
    @Override
    public void fetchMessagesUntil(boolean reset, String conversationId, String fromParentId, String fromMessageId) {

        if (conversationId == null)
            return;

        // Both ids must be non-empty. If either is missing, the call returns without setting
        // loading or showing a spinner.
        if (!ViewUtils.isEmpty(fromParentId) && !ViewUtils.isEmpty(fromMessageId)) {

            // Shares the loading guard with fetchMessages, so this is dropped while a normal page
            // load is running, and the other way round.
            if (loading)
                return;

            setLoading(true);
            if (isViewAttached())
                getMvpView().showRefreshLoading();

            getCompositeDisposable().add(getDataManager().getParentConversationMessages(
                    getDataManager().getAccessToken(), conversationId, fromParentId, fromMessageId, ViewUtils.isValidId(getDataManager().getSelectedUserId()) ? getDataManager().getSelectedUserId() : null, getDataManager().getUserId())
                    .subscribeOn(getSchedulerProvider().io())
                    .observeOn(getSchedulerProvider().ui()).subscribe(conversationMessagesResponse ->
                                    onParentMessagesLoaded(reset, conversationMessagesResponse),
                            throwable -> onParentMessagesError(reset, conversationId, fromParentId, fromMessageId, throwable)));

        }

    }

    /**
     * Sends one conversation update whose JSON key is chosen by type; see
     * createUpdateConversationRequest. The action value is sent under that key.
     */
    @Override
    public void performConversationAction(String conversationId, int action, int type) {
        if (!getMvpView().isNetworkAvailable()) {
            getMvpView().showNoInternetBanner(false);
            getMvpView().showErrorToast(R.string.internet_connection_error);
            return;
        }

        if (isViewAttached())
            getMvpView().showRefreshLoading();
        getCompositeDisposable().add(getDataManager()
                .updateConversation(getDataManager().getAccessToken(), createUpdateConversationRequest(conversationId, action, type),
                        ViewUtils.isValidId(getDataManager().getSelectedUserId()) ? getDataManager().getSelectedUserId() : null, getDataManager().getUserId())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(baseResponseModel -> onUpdateConversationSuccess(type, action, conversationId, baseResponseModel),
                        throwable -> onUpdateConversationError(conversationId, action, type, throwable)));
    }

    private void onUpdateConversationSuccess(int type, int action, String conversationId, BaseResponseModel responseModel) throws Exception {
        if (!isViewAttached())
            return;
        getMvpView().hideRefreshLoading();
        getMvpView().onConversationActionResult(type, action);
        // Type 1 sends deleteConversation, so no reload is made for it. Every other type reloads
        // the conversation so the view shows the new state.
        if (type != 1) {
            fetchConversation(conversationId);
        }
    }

    /**
     * The bundle keys PARAM_CONVERSATION_ID, PARAM_ACTION and PARAM_TYPE match what the
     * Update_Conversation_API case in handleApiResponse reads to repeat the call.
     */
    private void onUpdateConversationError(String conversationId, int action, int type, Throwable throwable) throws Exception {
        if (!isViewAttached())
            return;
        getMvpView().hideRefreshLoading();
        getMvpView().showEmptyState();

        Bundle bundle = new Bundle();
        bundle.putString("PARAM_CONVERSATION_ID", conversationId);
        bundle.putInt("PARAM_ACTION", action);
        bundle.putInt("PARAM_TYPE", type);

        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, bundle, "Update_Conversation_API");
        }
    }

    /**
     * Deletes the selected message ids in one request. selectedIds must be an ArrayList, because
     * the error path casts it for the retry bundle.
     */
    @Override
    public void deleteMessages(String conversationId, List<String> selectedIds) {

        if (!getMvpView().isNetworkAvailable()) {
            getMvpView().showNoInternetBanner(false);
            getMvpView().showErrorToast(R.string.internet_connection_error);
            return;
        }

        if (isViewAttached())
            getMvpView().showRefreshLoading();
        getCompositeDisposable().add(getDataManager()
                .deleteMessages(getDataManager().getAccessToken(), createDeleteMessagesRequest(conversationId, selectedIds),
                        ViewUtils.isValidId(getDataManager().getSelectedUserId()) ? getDataManager().getSelectedUserId() : null, getDataManager().getUserId())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(responseModel -> onDeleteMessagesSuccess(conversationId, responseModel),
                        throwable -> onDeleteMessagesError(conversationId, selectedIds, throwable)));
    }

    /**
     * Unlike the conversation actions, this call has no network check before it starts.
     */
    @Override
    public void fetchReportOptions() {
        if (isViewAttached())
            getMvpView().showRefreshLoading();
        getCompositeDisposable().add(getDataManager()
                .getReportConversationMeta(getConversationId3(), ViewUtils.isValidId(getDataManager().getSelectedUserId()) ? getDataManager().getSelectedUserId() : null, getDataManager().getUserId())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(reportConversationModel -> onReportMetaLoaded(reportConversationModel),
                        throwable -> onReportMetaError(throwable)));
    }

    private void onReportMetaLoaded(ReportConversationModel reportConversationModel) throws Exception {
        if (!isViewAttached())
            return;

        // A response with null data skips onReportResult, but the spinner is still hidden.
        if (reportConversationModel.getData() != null)
            getMvpView().onReportResult(reportConversationModel.getData());
        getMvpView().hideRefreshLoading();
    }

    /**
     * The bundle stays empty because the request has no inputs to repeat. handleApiResponse has no
     * case for this tag.
     */
    private void onReportMetaError(Throwable throwable) throws Exception {
        if (!isViewAttached())
            return;
        getMvpView().hideRefreshLoading();
        Bundle bundle = new Bundle();
        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, bundle, "GET_REPORT_CONVERSATION_META_API");
        }
    }

    /**
     * Records where a downloaded attachment was saved, keyed by its URL, in the data manager's
     * store that getThumbnailUrl reads.
     */
    @Override
    public void onAttachmentReady(String url, String filePath) {
        getDataManager().saveDownloadedFilePath(url, filePath);
    }

    /**
     * Only passes the response to the view. The refresh indicator is left as it is.
     */
    private void onReportConversationSuccess(BaseResponseModel baseResponseModel) throws Exception {
        if (!isViewAttached())
            return;
        getMvpView().onApiResponse(baseResponseModel);
    }

    private void onReportConversationError(Throwable throwable) throws Exception {
        if (!isViewAttached())
            return;
        getMvpView().hideRefreshLoading();
        Bundle bundle = new Bundle();
        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, bundle, "REPORT_CONVERSATION_API");
        }
    }

    /**
     * Copies the list without null entries and keeps the order, so [a, null, b] becomes [a, b].
     * The input list is not modified.
     */
    public final ArrayList<MessageV2> filterMessages(ArrayList<MessageV2> list) {
        ArrayList<MessageV2> newList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            MessageV2 item = list.get(i);
            if (item != null) {
                newList.add(item);
            }
        }
        return newList;
    }

    /**
     * Opens the attachment file, trying three sources in order: the message's local path, the path
     * stored under the message id, and a file already known to AttachmentDownloader for the
     * attachment URL. If none of them gives a file, nothing happens.
     */
    @Override
    public void deleteMessage(MessageV2 messageItem) {
        if (messageItem.getMessageAttachmentLocalPath() != null && !TextUtils.isEmpty(messageItem.getMessageAttachmentLocalPath())) {
            String path = messageItem.getMessageAttachmentLocalPath();
            File file = new File(path);
            FileUtils.openFile(getMvpView().getBaseActivity(), file);
        } else if (!TextUtils.isEmpty(getThumbnailUrl(messageItem.getMessageId()))) {
            String path = getThumbnailUrl(messageItem.getMessageId());
            File file = new File(path);
            FileUtils.openFile(getMvpView().getBaseActivity(), file);
        } else {
            String url = messageItem.getMessageAttachmentUrl();
            Attachment attachment = new Attachment();
            attachment.setUrl(url);
            File file = (File) AttachmentDownloader.INSTANCE.getDownloadedFile(getMvpView().getBaseActivity(), attachment);
            if (file != null)
                FileUtils.openFile(getMvpView().getBaseActivity(), file);
        }
    }

    /**
     * Asks the server whether a conversation with this participant already exists. The result
     * decides between loading it and telling the view there is none.
     */
    @Override
    public void fetchConversationForUser(int participantId) {
        if (isViewAttached())
            getMvpView().showRefreshLoading();
        getCompositeDisposable().add(getDataManager()
                .checkConversation(getDataManager().getAccessToken(), participantId, ViewUtils.isValidId(getDataManager().getSelectedUserId()) ? getDataManager().getSelectedUserId() : null, getDataManager().getUserId())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(conversationResponse -> onCheckConversationSuccess(conversationResponse),
                        throwable -> onCheckConversationError(participantId, throwable)));
    }

    private void onCheckConversationSuccess(CreateConversationResponse conversationResponse) throws Exception {
        if (!isViewAttached())
            return;
        // Both conditions are needed: the server must mark the conversation as existing with the
        // YES value and also return an id. Otherwise the view is told there is no conversation.
        if (conversationResponse.getConversationDetail().getIsExisting() == AppConstants.YesNo.YES.getValue()
                && conversationResponse.getConversationDetail().getConversationId() != null) {
            String conversationId = conversationResponse.getConversationDetail().getConversationId();
            // Users and messages are requested independently. fetchMessages starts with reset true
            // and no message id, so it loads the first page and resets paging.
            fetchChatUsers(conversationId);
            fetchMessages(true, conversationId, null);
        } else {
            getMvpView().onNoConversation();
        }
        getMvpView().hideRefreshLoading();
    }

    /**
     * PARAM_PARTICIPANT_ID is the key that the Get_Check_Conversation_API case in
     * handleApiResponse reads back.
     */
    private void onCheckConversationError(int participantId, Throwable throwable) throws Exception {
        if (!isViewAttached())
            return;
        getMvpView().hideRefreshLoading();
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_PARTICIPANT_ID", participantId);
        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, bundle, "Get_Check_Conversation_API");
        }
    }

    @Override
    public void createConversation(String message, String filePath, MessageV2 messageV2, int sourceId, int sourceType) {

        // When offline, the chat is closed as well as the banner and toast being shown, unlike the
        // other actions, which only show the banner and toast.
        if (!getMvpView().isNetworkAvailable()) {
            getMvpView().showNoInternetBanner(false);
            getMvpView().onChatClosed();
            getMvpView().showErrorToast(R.string.internet_connection_error);
            return;
        }

        // The participant is checked after the network check, so with no participant the call
        // returns silently while online.
        if (getCurrentParticipant() == null)
            return;

        if (isViewAttached())
            getMvpView().showRefreshLoading();

        getCompositeDisposable().add(getDataManager()
                .startConversation(getDataManager().getAccessToken(),
                        createStartConversationRequest(getCurrentParticipant().getUserId(), message, filePath, sourceId, sourceType),
                        ViewUtils.isValidId(getDataManager().getSelectedUserId()) ? getDataManager().getSelectedUserId() : null, getDataManager().getUserId())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(baseResponseModel -> onConversationCreated(messageV2, baseResponseModel),
                        throwable -> onStartConversationError(message, filePath, messageV2, sourceId, sourceType, throwable)));
    }

    /**
     * If messageV2 is given, it gets the new conversation id before the view sees it, so the
     * pending message can be tied to the created conversation.
     */
    private void onConversationCreated(MessageV2 messageV2, CreateConversationResponse baseResponseModel) throws Exception {
        if (!isViewAttached())
            return;
        getMvpView().hideRefreshLoading();
        String conversationId = baseResponseModel.getConversationDetail().getConversationId();
        if (messageV2 != null) {
            messageV2.setConversationId(conversationId);
            getMvpView().onConversationCreated(messageV2);
        }
        // Stores the new conversation id in the static buildFlavor field of the application class.
        ValmeraApplication.buildFlavor = conversationId;
        // Loads the first page of the new conversation, with reset true and no message id.
        fetchMessages(true, conversationId, null);
    }

    /**
     * A reset re-enables paging. The early return happens when a load is running or no more
     * pages remain, so a second load cannot start while the first is still in flight.
     */
    @Override
    public void fetchMessages(boolean reset, String conversationId, String fromMessageId) {

        // A null id makes this a no-op, which also covers a retry bundle whose
        // PARAM_CONVERSATION_ID was missing.
        if (conversationId == null)
            return;

        // The reset must come before the guard, or a conversation that had run out of pages could
        // never be loaded again.
        if (reset)
            hasMoreMessages = true;

        // Example: after an empty page, hasMoreMessages is false, so a scroll-triggered call with
        // reset false returns here, while a call with reset true passes the guard.
        if (loading || !hasMoreMessages) {
            return;
        }
        // The flag is set before the request is built, so a second call made before the response
        // arrives fails the check above.
        setLoading(true);
        if (isViewAttached())
            getMvpView().showRefreshLoading();

        getCompositeDisposable().add(getDataManager()
                .getConversationMessages(getDataManager().getAccessToken(), conversationId, fromMessageId, getDataManager().getSelectedUserId() == -1 ? null : getDataManager().getSelectedUserId(), getDataManager().getUserId())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui()).subscribe(
                        conversationMessagesResponse -> onMessagesLoaded(fromMessageId, reset, conversationMessagesResponse),
                        throwable -> onMessagesError(reset, conversationId, fromMessageId, throwable)));
    }

    /**
     * Returns an empty string when the path has no dot. createMessage calls this for every file it is given.
     */
    public String getAttachmentFileExtension(MessageV2 messageV2) {
        // The local path must already be set, as sendFileMessage does just before calling this.
        String filePath = messageV2.getMessageAttachmentLocalPath();
        if (filePath.lastIndexOf(".") < 0)
            return "";
        // The extension keeps its dot, so "/files/doc.v2.pdf" gives ".pdf".
        return filePath.substring(filePath.lastIndexOf("."));
    }

    /**
     * Builds an unsent message on the device and hands it to the view to send. No network call is
     * made here.
     */
    @Override
    public void sendFileMessage(File file, int position, String messageText, boolean isReply, ParentMessageDetails parentMessageDetails) {
        if (!isViewAttached())
            return;
        MessageV2 messageV2 = new MessageV2();
        // A new chat has no conversation yet, so the conversation id is left unset and is filled
        // in later, for example by onConversationCreated.
        if (getConversation2() != null && getConversation2().getConversationId() != null) {
            messageV2.setConversationId(getConversation2().getConversationId());
        }
        // The status starts as NOT_SENT, and the view is expected to update it once delivery
        // succeeds.
        messageV2.setMessageStatus(MessageStatus.NOT_SENT.getStatus());
        messageV2.setMessageText(messageText);
        messageV2.setMessageTime(getMvpView().getCurrentTimestamp());
        // For a file, the text passed in is replaced by the file name, the absolute path is
        // stored, and the extension becomes the attachment type.
        if (file != null) {
            messageV2.setMessageText(file.getName());
            messageV2.setMessageAttachmentLocalPath(file.getAbsoluteFile().toString());
            messageV2.setMessageAttachmentType(getAttachmentFileExtension(messageV2));
            // Type 2 marks an attachment message and type 1 a text message, the same codes
            // createStartConversationRequest writes.
            messageV2.setMessageType(2);
        } else {
            messageV2.setMessageType(1);
        }
        messageV2.setUserId(getDataManager().getUserId());
        messageV2.setUserName(getDataManager().getUserName());
        messageV2.setUserImageUrl(getDataManager().getUserImageUrl());
        if (isReply && parentMessageDetails != null) {
            messageV2.setParentMessageDetails(parentMessageDetails);
        }
        // The identifier key comes from the view, so the pending message can be matched with its
        // server copy later.
        messageV2.setMessageIdentifierKey(getMvpView().generateMessageIdentifierKey());
        // Analytics failures are logged and swallowed, so they cannot stop the message from being
        // handed to the view.
        try {
            HashMap<String, Object> eventParams = new HashMap<>();
            eventParams.put("replied_message", isReply);
            AnalyticsTracker.Analytics.logEvent("chat_message_sent", eventParams, ValmeraApplication.appContext);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        getMvpView().sendAttachmentMessage(messageV2);
    }

    @Override
    public void showToast(String title) {
        getMvpView().showToast(title);
    }

    /**
     * Forwards the three values to the view's scrollToMessage.
     */
    @Override
    public void showMessageDialog(int type, String title, String description) {
        getMvpView().scrollToMessage(type, title, description);
    }

    /**
     * Downloads a URL into AttachmentDownloader's download directory. The callback receives the
     * saved file path or an error message.
     */
    @Override
    public void downloadAttachment(String urlToDownload, DownloadCallback downloadCallback) {

        Attachment attachment = new Attachment();
        attachment.setUrl(urlToDownload);

        String path = AttachmentDownloader.INSTANCE.getDownloadDirectory(getMvpView().getBaseActivity());
        // The file name is the text after the last slash, so "files/abc/report.pdf" saves as
        // "report.pdf". A URL without a slash keeps its whole text as the name.
        String fileName = attachment.getUrl().substring(attachment.getUrl().lastIndexOf("/") + 1);

        // If no download directory is available, nothing is started and the callback is never
        // called.
        if (path != null)
            PRDownloader.download(urlToDownload, path, fileName)
                    .build().start(new OnDownloadListener() {
                        @Override
                        public void onError(Error e) {
                            // The callback gets an empty string instead of null when the server
                            // sent no error message.
                            String errorMessage = e.getServerErrorMessage() != null ? e.getServerErrorMessage() : "";
                            downloadCallback.onError(errorMessage);
                        }

                        @Override
                        public void onDownloadComplete() {
                            // The saved path is the directory and the file name joined with one
                            // slash, matching the target given to the downloader.
                            downloadCallback.onSuccess(path + "/" + fileName);
                        }
                    });

    }

    /**
     * Requests the conversation's participants with the fixed arguments null, 10 and 0. Unlike
     * most methods here, it returns early when the view is detached, before any request is made.
     */
    @Override
    public void fetchChatUsers(String conversationId) {
        if (!isViewAttached())
            return;
        getCompositeDisposable().add(getDataManager()
                .getConversationParticipants(getDataManager().getAccessToken(), conversationId,
                        null, 10, 0, ViewUtils.isValidId(getDataManager().getSelectedUserId()) ? getDataManager().getSelectedUserId() : null, getDataManager().getUserId())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(v -> onOpenLinkSuccess(v),
                        throwable -> onOpenLinkError(conversationId, throwable)));
    }

    private void onOpenLinkError(String url, Throwable throwable) throws Exception {
        if (!isViewAttached())
            return;
        getMvpView().hideRefreshLoading();
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_CONVERSATION_ID", url);
        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, bundle, "GET_CONVERSATION_PARTICIPANTS_API");
        }
    }

    private void onOpenLinkSuccess(ParticipantsResponseModel conversationListResponse) throws Exception {
        if (!isViewAttached())
            return;
        getMvpView().hideRefreshLoading();

        // Each level of the response is checked for null. If any level is missing, the view only
        // has its spinner hidden.
        if (conversationListResponse != null && conversationListResponse.getParticipantsResponse() != null
                && conversationListResponse.getParticipantsResponse().getParticipantList() != null) {
            ArrayList<ChatUser> newList = conversationListResponse.getParticipantsResponse().getParticipantList();
            getMvpView().showChatUsers(filterParticipantList(newList));
        }
    }

    /**
     * The parameter is used as the conversation id: it goes into the request body and into the
     * retry bundle.
     */
    @Override
    public void leaveGroup(String filePath) {
        if (!getMvpView().isNetworkAvailable()) {
            getMvpView().showNoInternetBanner(false);
            getMvpView().showErrorToast(R.string.internet_connection_error);
            return;
        }

        if (isViewAttached())
            getMvpView().showRefreshLoading();
        getCompositeDisposable().add(getDataManager()
                .leaveConversation(getDataManager().getAccessToken(), createConversationIdRequest(filePath),
                        ViewUtils.isValidId(getDataManager().getSelectedUserId()) ? getDataManager().getSelectedUserId() : null, getDataManager().getUserId())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(baseResponseModel -> onLeaveConversationSuccess(baseResponseModel),
                        throwable -> onLeaveConversationError(filePath, throwable)));
    }

    /**
     * The view is told the group was left only after the server confirmed it.
     */
    private void onLeaveConversationSuccess(BaseResponseModel baseResponseModel) throws Exception {
        if (!isViewAttached())
            return;
        getMvpView().hideRefreshLoading();
        getMvpView().onGroupLeft();
    }

    /**
     * Repeats a failed request from the bundle saved by its error callback. The tag picks the
     * method and the keys rebuild its arguments. Unknown tags are ignored.
     */
    @Override
    public void handleApiResponse(Bundle data, String what) {

        switch (what) {
            // PARAM_CONVERSATION_SOURCE and PARAM_CONVERSATION_SOURCE_ID default to -1, and
            // createStartConversationRequest treats -1 as "omit the source fields".
            case "Start_Conversation_API":
                createConversation(data.getString("PARAM_MESSAGE"),
                        data.getString("PARAM_MESSAGE_URL"),
                        data.getParcelable("PARAM_MESSAGEV2"),
                        data.getInt("PARAM_CONVERSATION_SOURCE", -1),
                        data.getInt("PARAM_CONVERSATION_SOURCE_ID", -1));
                break;
            case "Get_Conversation_Message_API":
                // PARAM_TO_CLEAR defaults to true, so a bundle without it repeats the load as a
                // reset.
                fetchMessages(data.getBoolean("PARAM_TO_CLEAR", true),
                        data.getString("PARAM_CONVERSATION_ID", null),
                        data.getString("PARAM_LAST_MSG", null));
                break;
            case "Get_Parent_Conversation_Message_API":
                fetchMessagesUntil(data.getBoolean("PARAM_TO_CLEAR", true),
                        data.getString("PARAM_CONVERSATION_ID", null),
                        data.getString("PARAM_PARENT_MSG", null),
                        data.getString("PARAM_CHILD_MSG", null));
                break;
            case "Update_Permission_API":
                // An action of -1 is used if the key is missing, and it is sent as the isMute
                // value.
                setMuteStatus(data.getString("PARAM_CONVERSATION_ID"),
                        data.getInt("PARAM_ACTION", -1));
                break;
            case "Update_Conversation_API":
                performConversationAction(data.getString("PARAM_CONVERSATION_ID"),
                        data.getInt("PARAM_ACTION", -1),
                        data.getInt("PARAM_TYPE", -1));
                break;
            case "Get_Check_Conversation_API":
                // getInt returns 0 when the key is missing, so a bundle without it checks
                // participant 0.
                fetchConversationForUser(data.getInt("PARAM_PARTICIPANT_ID"));
                break;
            case "Get_Conversation_API":
                fetchConversation(data.getString("PARAM_CONVERSATION_ID"));
                break;
        }
    }

    /**
     * Builds the body for starting a one-to-one chat. conversationType is fixed at 1 and
     * participantList holds only the given participant.
     */
    public final JsonObject createStartConversationRequest(int participantId, String messageItem, String fileId, int sourceId, int sourceType) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("conversationType", 1);

        JsonArray jsonArray = new JsonArray();
        jsonArray.add(participantId);

        jsonObject.add("participantList", jsonArray);

        // A sourceId of -1 means there is no source, so both source fields are left out of the
        // body.
        if (sourceId != -1)
            jsonObject.addProperty("conversationSource", sourceId);

        if (sourceId != -1)
            jsonObject.addProperty("conversationSourceId", sourceType);

        // messageDetails is added only when there is message text. An attachment without text
        // starts the conversation with no message.
        if (ViewUtils.isNotEmpty(messageItem)) {
            JsonObject messageDetails = new JsonObject();
            if (ViewUtils.isNotEmpty(fileId)) {
                messageDetails.addProperty("attachmentUrl", fileId);
                // fileId must contain a dot. The attachment type is its extension with the dot, so
                // "files/a.png" gives ".png", and type 2 marks the message as an attachment.
                messageDetails.addProperty("attachmentType", fileId.substring(fileId.lastIndexOf(".")));
                messageDetails.addProperty("type", 2);
            } else {
                messageDetails.addProperty("type", 1);
            }
            messageDetails.addProperty("message", messageItem);
            jsonObject.add("messageDetails", messageDetails);
        }
        return jsonObject;
    }

    /**
     * Wraps a single id as {"_conversationId": id}, which is the body leaveGroup sends.
     */
    public final JsonObject createConversationIdRequest(String id) {
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("_conversationId", id);
        return jsonBody;
    }

    /**
     * Example: ids ["m1", "m2"] give {"_conversationId": id, "_messageIdList": ["m1", "m2"]},
     * keeping the list order.
     */
    public final JsonObject createDeleteMessagesRequest(String conversationId, List<String> list) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("_conversationId", conversationId);

        JsonArray jsonArray = new JsonArray();
        for (String it : list) {
            jsonArray.add(it);
        }
        jsonObject.add("_messageIdList", jsonArray);
        return jsonObject;
    }

    @Override
    public Conversation getConversation2() {
        return conversation;
    }

    /**
     * The value is written under a key chosen by type: 1 deleteConversation, 2 messageId, 3
     * clearConversation, 4 isMute, 5 replyStatus. Any other type gives a body with only
     * _conversationId.
     */
    public final JsonObject createUpdateConversationRequest(String conversationId, int isDelete, int type) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("_conversationId", conversationId);

        switch (type) {
            case 1:
                jsonObject.addProperty("deleteConversation", isDelete);
                break;
            case 2:
                jsonObject.addProperty("messageId", isDelete);
                break;
            case 3:
                jsonObject.addProperty("clearConversation", isDelete);
                break;
            case 4:
                // setMuteStatus uses this case, so a mute value of 1 gives {"_conversationId": id,
                // "isMute": 1}.
                jsonObject.addProperty("isMute", isDelete);
                break;
            case 5:
                jsonObject.addProperty("replyStatus", isDelete);
                break;
        }

        return jsonObject;
    }

    /**
     * Same null filter as filterMessages, but for participants: it keeps the order and leaves the
     * input unchanged.
     */
    public final List<ChatUser> filterParticipantList(List<ChatUser> list) {
        ArrayList<ChatUser> newList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ChatUser item = list.get(i);
            if (item != null) {
                newList.add(item);
            }
        }
        return newList;
    }

    private void onDeleteMessagesSuccess(String conversationId, BaseResponseModel responseModel) throws Exception {
        if (!isViewAttached())
            return;
        getMvpView().hideRefreshLoading();
        // The result is reported as a type 2 action with the YES value, and then the conversation
        // is reloaded.
        getMvpView().onConversationActionResult(2, AppConstants.YesNo.YES.getValue());
        fetchConversation(conversationId);
    }

    private void onDeleteMessagesError(String conversationId, List<String> messageIds, Throwable throwable) throws Exception {
        if (!isViewAttached())
            return;
        getMvpView().hideRefreshLoading();
        getMvpView().showEmptyState();

        Bundle bundle = new Bundle();
        bundle.putString("PARAM_CONVERSATION_ID", conversationId);
        // The cast needs the caller to have passed an ArrayList, because a Bundle stores only
        // ArrayList string lists. handleApiResponse has no case for this tag.
        bundle.putStringArrayList("PARAM_LIST", (ArrayList<String>) messageIds);

        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, bundle, "Delete_Conversation_API");
        }
    }

    /**
     * Only the first conversation in the returned list is shown. A null or empty list shows the
     * empty state.
     */
    private void onConversationLoaded(ConversationModelV2 conversationResponse) throws Exception {
        if (!isViewAttached())
            return;
        getMvpView().hideRefreshLoading();

        if (conversationResponse != null && conversationResponse.getConversationResponse() != null
                && conversationResponse.getConversationResponse().getConversationList() != null &&
                conversationResponse.getConversationResponse().getConversationList().size() > 0) {
            getMvpView().showConversation(conversationResponse.getConversationResponse().getConversationList().get(0));
        } else {
            getMvpView().showEmptyState();
        }
    }

    /**
     * PARAM_CONVERSATION_ID feeds the Get_Conversation_API case, which calls fetchConversation
     * again.
     */
    private void onGetConversationError(String conversationId, Throwable throwable) throws Exception {
        if (!isViewAttached())
            return;
        getMvpView().hideRefreshLoading();
        getMvpView().showEmptyState();

        Bundle bundle = new Bundle();
        bundle.putString("PARAM_CONVERSATION_ID", conversationId);

        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, bundle, "Get_Conversation_API");
        }
    }

    /**
     * Both loading indicators are hidden, because the start flow may have shown either of them.
     */
    private void onStartConversationError(String message, String filePath, MessageV2 messageV2, int sourceId, int sourceType, Throwable throwable) throws Exception {
        if (!isViewAttached())
            return;
        getMvpView().hideRefreshLoading();
        getMvpView().hideLoading();

        // These five keys are exactly what the Start_Conversation_API case reads. messageV2 goes
        // in as a Parcelable, so the pending message is rebuilt on retry.
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_MESSAGE", message);
        bundle.putString("PARAM_MESSAGE_URL", filePath);
        bundle.putParcelable("PARAM_MESSAGEV2", messageV2);
        bundle.putInt("PARAM_CONVERSATION_SOURCE", sourceId);
        bundle.putInt("PARAM_CONVERSATION_SOURCE_ID", sourceType);
        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, bundle, "Start_Conversation_API");
        }
    }

    /**
     * handleApiResponse has no case for this tag, so this bundle is not used to repeat the request
     * there.
     */
    private void onLeaveConversationError(String conversationId, Throwable throwable) throws Exception {
        if (!isViewAttached())
            return;
        getMvpView().hideRefreshLoading();
        getMvpView().showEmptyState();

        Bundle bundle = new Bundle();
        bundle.putString("PARAM_CONVERSATION_ID", conversationId);

        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, bundle, "Leave_Conversation_API");
        }
    }

    /**
     * Sends a mute change through the permission endpoint, using the type 4 body, so the value
     * goes under isMute.
     */
    @Override
    public void setMuteStatus(String conversationId, int isMute) {
        if (!getMvpView().isNetworkAvailable()) {
            getMvpView().showNoInternetBanner(false);
            getMvpView().showErrorToast(R.string.internet_connection_error);
            return;
        }

        if (isViewAttached())
            getMvpView().showRefreshLoading();
        // The request goes to updatePermission, not updateConversation, but the body is built by
        // the same helper.
        getCompositeDisposable().add(getDataManager()
                .updatePermission(getDataManager().getAccessToken(),
                        createUpdateConversationRequest(conversationId, isMute, 4),
                        ViewUtils.isValidId(getDataManager().getSelectedUserId()) ? getDataManager().getSelectedUserId() : null,
                        getDataManager().getUserId())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(baseResponseModel -> onUpdatePermissionSuccess(isMute, conversationId, baseResponseModel),
                        throwable -> onUpdatePermissionError(conversationId, isMute, throwable)));
    }

    /**
     * The result is reported as a type 4 action with the value sent, and then the conversation is
     * reloaded so the view shows the new mute state.
     */
    private void onUpdatePermissionSuccess(int isMute, String value, BaseResponseModel responseModel) throws Exception {
        if (!isViewAttached())
            return;
        getMvpView().hideRefreshLoading();
        getMvpView().onConversationActionResult(4, isMute);
        fetchConversation(value);
    }

    /**
     * The two keys match the Update_Permission_API case, which calls setMuteStatus again.
     */
    private void onUpdatePermissionError(String value, int isMute, Throwable throwable) throws Exception {
        if (!isViewAttached())
            return;
        getMvpView().hideRefreshLoading();
        getMvpView().showEmptyState();

        Bundle bundle = new Bundle();
        bundle.putString("PARAM_CONVERSATION_ID", value);
        bundle.putInt("PARAM_ACTION", isMute);

        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, bundle, "Update_Permission_API");
        }
    }

    /**
     * Handles a normal page. It updates the paging flag, shows the conversation, shows the pinned
     * message on the first page only, and then shows the messages.
     */
    private void onMessagesLoaded(String fromMessageId, boolean reset, ConversationMessagesResponse conversationResponse) throws Exception {
        if (!isViewAttached())
            return;

        // Only an empty page ends paging. A short but non-empty page keeps hasMoreMessages true,
        // so one more request is made before paging stops.
        hasMoreMessages = conversationResponse.getData().getMessages().size() != 0;
        getMvpView().showConversation(conversationResponse.getData().getConversation());
        // A null fromMessageId marks the first page, so the pinned message is shown once and not
        // again on older pages.
        if (fromMessageId == null && conversationResponse.getData().getConversation() != null
                && conversationResponse.getData().getConversation().getPinnedMessageDetails() != null) {
            getMvpView().showPinnedMessage(conversationResponse.getData().getConversation().getPinnedMessageDetails());
        }
        // Loading is cleared before showMessages, so a fetchMessages call made while the view
        // handles this page is not turned away by the loading check.
        setLoading(false);
        getMvpView().hideRefreshLoading();
        // The list is reversed in place, so whatever order arrives is flipped: [a, b, c] is shown
        // as [c, b, a]. Null entries are then dropped.
        Collections.reverse(conversationResponse.getData().getMessages());
        getMvpView().showMessages(reset, filterMessages(conversationResponse.getData().getMessages()));
    }

    /**
     * Clears loading so a later call can retry. The three keys match the
     * Get_Conversation_Message_API case.
     */
    private void onMessagesError(boolean reset, String conversationId, String fromMessageId, Throwable throwable) throws Exception {
        if (!isViewAttached())
            return;
        setLoading(false);
        getMvpView().hideRefreshLoading();
        // The view decides whether to leave the screen when it was opened from an app link.
        getMvpView().redirectIfOpenedFromAppLink();

        Bundle bundle = new Bundle();
        bundle.putBoolean("PARAM_TO_CLEAR", reset);
        bundle.putString("PARAM_CONVERSATION_ID", conversationId);
        bundle.putString("PARAM_LAST_MSG", fromMessageId);

        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, bundle, "Get_Conversation_Message_API");
        }
    }

    /**
     * Unlike onMessagesLoaded, this leaves hasMoreMessages and the pinned message as they are. It
     * only clears loading and shows the reversed page without nulls.
     */
    private void onParentMessagesLoaded(boolean reset, ConversationMessagesResponse conversationResponse) throws Exception {
        if (!isViewAttached())
            return;

        setLoading(false);
        getMvpView().hideRefreshLoading();
        Collections.reverse(conversationResponse.getData().getMessages());
        getMvpView().showMessages(reset, filterMessages(conversationResponse.getData().getMessages()));
    }

    /**
     * The four keys match the Get_Parent_Conversation_Message_API case, which needs both message
     * ids to be non-empty before it requests again.
     */
    private void onParentMessagesError(boolean toClear, String conversationId, String fromParentId, String fromMessageId, Throwable throwable) throws Exception {
        if (!isViewAttached())
            return;
        setLoading(false);
        getMvpView().hideRefreshLoading();

        Bundle bundle = new Bundle();
        bundle.putBoolean("PARAM_TO_CLEAR", toClear);
        bundle.putString("PARAM_CONVERSATION_ID", conversationId);
        bundle.putString("PARAM_PARENT_MSG", fromParentId);
        bundle.putString("PARAM_CHILD_MSG", fromMessageId);

        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, bundle, "Get_Parent_Conversation_Message_API");
        }
    }
}
