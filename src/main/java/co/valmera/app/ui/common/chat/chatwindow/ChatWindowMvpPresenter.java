package co.valmera.app.ui.common.chat.chatwindow;

import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.chat.DbMessage;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.ParentMessageDetails;
import co.valmera.app.data.model.chatV2.ReportAbusiveChat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mvp.BasePresenter2;
import mvp.BaseView;

import callbacks.DownloadCallback;

/**
 * Contract the chat window presenter offers to its view. Method pairs such as hasMoreMessages and
 * isLoading are meant to be checked together before asking for another page.
 */
public interface ChatWindowMvpPresenter<V extends BaseView> extends BasePresenter2<V> {

    void onAttachmentReady(String localPath, String mimeType);

    /** Leaves the group conversation. */
    void leaveGroup(String conversationId);

    /** Mutes (1) or unmutes (0) the conversation. */
    void setMuteStatus(String conversationId, int isMute);

    String getAvatarUrl(String s);

    void setMessageList(ArrayList<DbMessage> messages);

    /** Loads the report reasons of a conversation. */
    void fetchReportOptions();

    /** Loads the conversation itself (name, permissions, pinned message). */
    void fetchConversation(String conversationId);

    /** Looks up the existing one-to-one conversation with a user. */
    void fetchConversationForUser(int participantId);

    void addParticipant(DbParticipant participant);

    /** Loads the first participants of a conversation. */
    void fetchChatUsers(String conversationId);

    /**
     * Loads a page of messages older than fromMessageId (null: the newest page). When reset is
     * true the shown list is replaced.
     */
    void fetchMessages(boolean reset, String conversationId, String fromMessageId);

    boolean isGroupChat();

    void updateConversation(Conversation c);

    String getTimeLabel(String createdAt);

    /**
     * Starts a one-to-one conversation with the current participant; the message, when given, is
     * sent with it. The pending message may be null.
     */
    void createConversation(String content, String fileType, MessageV2 parentMessage, int sourceId, int sourceType);

    boolean hasMoreMessages();

    Conversation getConversation2();

    /** Opens a message's attachment. */
    void deleteMessage(MessageV2 message);

    boolean isOwnMessage(MessageV2 message);

    String getConversationId3();

    String getInitials(String name);

    DbParticipant getCurrentParticipant();

    void showToast(String jsonHelper);

    void showMessageDialog(int errorCode, String message, String type);

    boolean canDeleteMessage(MessageV2 message);

    String getMessageText(MessageV2 m);

    /** Changes the conversation: action is the value, type the field (see the presenter). */
    void performConversationAction(String conversationId, int action, int type);

    String getMediaUrl(String message);

    String getThumbnailUrl(String message);

    /**
     * The parent message details tie the file to a reply; isVoiceMessage separates recorded audio
     * from picked files that share the same fileType.
     */
    void sendFileMessage(File path, int fileType, String mimeType, boolean isVoiceMessage, ParentMessageDetails parentMessage);

    String getMimeType(String filePath);

    void reportConversation(ReportAbusiveChat reportAbusiveChat);

    String getFileName(String path);

    void downloadAttachment(String filePath, DownloadCallback downloadCallback);

    boolean isLoading();

    int getCurrentUserId();

    /** Loads the messages between a parent message and one of its replies. */
    void fetchMessagesUntil(boolean reset, String conversationId, String fromParentId, String fromMessageId);

    void deleteMessages(String conversationId, List<String> messageIds);

    /** The user the messages are sent as. */
    UserBaseModel getSessionUser();

    UserBaseModel getLoggedInUser();

    String getAuthToken();

    int getOrgId();
}
