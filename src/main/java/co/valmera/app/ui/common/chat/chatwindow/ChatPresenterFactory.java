/*
 * Builds chat window presenters on demand from three providers. The factory only stores the
 * providers; each get() call pulls a fresh DataManager, SchedulerProvider and CompositeDisposable
 * and passes them through newInstance, so every call yields a new ChatWindowPresenter. create is a
 * static alternative to the constructor.
 */
package co.valmera.app.ui.common.chat.chatwindow;

import javax.inject.Provider;

import data.DataManager;

import scheduler.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;

public final class ChatPresenterFactory<V extends ChatWindowView> implements Provider {

    public final Provider<DataManager> dataManagerProvider;
    public final Provider<SchedulerProvider> schedulerProvider;
    public final Provider<CompositeDisposable> socketProvider;

    public ChatPresenterFactory(Provider<DataManager> dataManager, Provider<SchedulerProvider> schedulerProvider,
                                Provider<CompositeDisposable> socketProvider) {
        this.dataManagerProvider = dataManager;
        this.schedulerProvider = schedulerProvider;
        this.socketProvider = socketProvider;
    }

    public static <V extends ChatWindowView> ChatPresenterFactory<V> create(Provider<DataManager> dataManager,
                                                                      Provider<SchedulerProvider> schedulerProvider, Provider<CompositeDisposable> socketProvider) {
        return new ChatPresenterFactory<>(dataManager, schedulerProvider, socketProvider);
    }

    public static <V extends ChatWindowView> ChatWindowPresenter<V> newInstance(
            DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable socketProvider) {
        return new ChatWindowPresenter<>(dataManager, schedulerProvider, socketProvider);
    }

    @Override
    public ChatWindowPresenter<V> get() {
        // Providers are read only here, not at construction, so their values are resolved once per
        // presenter.
        return newInstance(dataManagerProvider.get(), schedulerProvider.get(), socketProvider.get());
    }
}
