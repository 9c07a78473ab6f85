package co.valmera.app.ui.common.chat.chatwindow;

import dagger.MembersInjector;

/**
 * Assigns the chat window presenter directly to the activity field; the field must stay
 * non-private for this to compile.
 */
public final class ChatWindowActivityMembersInjector implements MembersInjector<ChatWindowActivity> {

    public static void injectPresenter(ChatWindowActivity instance, ChatWindowView2<ChatView> presenter) {
        instance.presenter = presenter;
    }
}
