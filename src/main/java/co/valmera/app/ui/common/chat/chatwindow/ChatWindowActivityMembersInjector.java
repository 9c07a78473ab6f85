/*
 * Fills the presenter field of a ChatWindowActivity with a value taken from the stored provider;
 * injectMembers is the instance entry point and injectPresenter the static one.
 */
package co.valmera.app.ui.common.chat.chatwindow;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class ChatWindowActivityMembersInjector implements MembersInjector<ChatWindowActivity> {

    public final Provider<ChatWindowMvpPresenter<ChatWindowView>> presenterProvider;

    public ChatWindowActivityMembersInjector(Provider<ChatWindowMvpPresenter<ChatWindowView>> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    @Override
    public void injectMembers(ChatWindowActivity instance) {
        injectPresenter(instance, presenterProvider.get());
    }

    public static void injectPresenter(ChatWindowActivity instance, ChatWindowMvpPresenter<ChatWindowView> presenter) {
        // Assigns the field directly, so it must be accessible from this package.
        instance.presenter = presenter;
    }
}
