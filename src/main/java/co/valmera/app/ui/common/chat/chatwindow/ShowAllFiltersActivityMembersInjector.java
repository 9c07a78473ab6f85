/*
 * Fills the presenter field of a ShowAllFiltersActivity with a SelectRecipientPresenter taken from
 * the stored provider. The activity gets a recipient-selection presenter typed to
 * ChatRecipientView, not a chat window presenter; injectPresenter can also be called directly with
 * a ready presenter.
 */
package co.valmera.app.ui.common.chat.chatwindow;

import dagger.MembersInjector;
import javax.inject.Provider;

import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientPresenter;

import recipients.ChatRecipientView;

public final class ShowAllFiltersActivityMembersInjector implements MembersInjector<ShowAllFiltersActivity> {
    private final Provider<SelectRecipientPresenter<ChatRecipientView>> presenterProvider;

    public ShowAllFiltersActivityMembersInjector(Provider<SelectRecipientPresenter<ChatRecipientView>> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    @Override
    public void injectMembers(ShowAllFiltersActivity instance) {
        injectPresenter(instance, presenterProvider.get());
    }

    public static void injectPresenter(ShowAllFiltersActivity instance, SelectRecipientPresenter<ChatRecipientView> presenter) {
        // Assigns the field directly, so it must be accessible from this package.
        instance.presenter = presenter;
    }
}
