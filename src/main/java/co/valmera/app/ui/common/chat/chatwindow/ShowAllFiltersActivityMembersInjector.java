package co.valmera.app.ui.common.chat.chatwindow;

import dagger.MembersInjector;

import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientPresenter;

import f9.ChatRecipientView;

/**
 * Field injector for the filters screen; it assigns the presenter directly, so the field must stay
 * non-private and is set once per injection.
 */
public final class ShowAllFiltersActivityMembersInjector implements MembersInjector<ShowAllFiltersActivity> {
    public static void injectPresenter(ShowAllFiltersActivity instance, SelectRecipientPresenter<ChatRecipientView> presenter) {
        instance.presenter = presenter;
    }
}
