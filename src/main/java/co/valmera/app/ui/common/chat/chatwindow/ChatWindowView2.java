package co.valmera.app.ui.common.chat.chatwindow;

import co.valmera.app.data.model.chat.DbMessage;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.ParentMessageDetails;
import co.valmera.app.data.model.chatV2.ReportAbusiveChat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import o8.BasePresenter2;
import mvp.BaseView;

import yb.DownloadCallback;

/**
 * Contract the chat window presenter offers to its view. Method pairs such as hasMoreItems and
 * isLoading are meant to be checked together before asking for another page.
 */
public interface ChatWindowView2<V extends BaseView> extends BasePresenter2<V> {

    void onAttachmentReady(String localPath, String mimeType);

    void onFileError(String filePath);

    void onStatusChanged(String messageId, int status);

    String getAvatarUrl(String s);

    void addMessagesToList(ArrayList<DbMessage> messages);

    void scrollToBottom();

    void setToolbarTitle(String messageText);

    void setUnreadCount(int unreadCount);

    void addParticipant(DbParticipant participant);

    void openLink(String link);

    void updateChatStatus(boolean isChatEnded, String chatStatus, String conversationId);

    boolean isOnline();

    void updateConversation(Conversation c);

    String getTimeLabel(String createdAt);

    /**
     * The parent message may be null for a top-level message; type and fileSize describe the
     * pending entry shown before the server confirms it.
     */
    void addPendingMessage(String content,  String fileType, MessageV2 parentMessage, int type, int fileSize);

    boolean hasMoreItems();

    Conversation getCurrentConversation();

    void deleteMessage(MessageV2 message);

    boolean isOwnMessage(MessageV2 message);

    String getConversationId();

    String getInitials(String name);

    DbParticipant getCurrentParticipant();

    void showToast(String jsonHelper);

    void showMessageDialog(int errorCode, String message, String type);

    boolean canDeleteMessage(MessageV2 message);

    String getMessageText(MessageV2 m);

    void updateDownloadProgress(String messageId, int progress, int status);

    String getMediaUrl(String message);

    String getThumbnailUrl(String message);

    /**
     * The parent message details tie the file to a reply; isVoiceMessage separates recorded audio
     * from picked files that share the same fileType.
     */
    void sendFileMessage(File path, int fileType, String mimeType, boolean isVoiceMessage, ParentMessageDetails parentMessage);

    String getMimeType(String filePath);

    void submitAbuseReport(ReportAbusiveChat reportAbusiveChat);

    String getFileName(String path);

    int getSelectedCount();

    void showFileOptions(String filePath, DownloadCallback downloadCallback);

    boolean isLoading();

    int getMessageCount();

    /**
     * The boolean and status are passed through as given; callers must use the same messageId that
     * onStatusChanged and updateDownloadProgress key on.
     */
    void updateMessageStatus(boolean b, String message, String messageId, String status);

    void showSelectedUsers(String type, List<String> emailList);
}
