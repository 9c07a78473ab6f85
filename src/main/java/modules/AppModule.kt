package modules

import android.app.Application
import android.content.Context
import dagger.Module
import dagger.Provides
import data.AppDataManager
import data.DataManager
import javax.inject.Singleton

/** Application-wide bindings: the application itself, its context, and DataManager. */
@Module
class AppModule(private val application: Application) {

    @Provides
    fun provideApplication(): Application = application

    @Provides
    fun provideContext(): Context = application

    @Provides
    @Singleton
    fun provideDataManager(dataManager: AppDataManager): DataManager = dataManager

    // settings issue
    @Provides
    fun provideCreditsPresenter(presenter: credits.CreditManagementPresenter<credits.CreditManagementView>):
        credits.MvpPresenter<credits.CreditManagementView> = presenter

    @Provides
    fun provideCreditInfoPresenter(presenter: creditinfo.CreditInfoPresenter<creditinfo.CreditInfoView>):
        creditinfo.MvpPresenter<creditinfo.CreditInfoView> = presenter

    // chat issue
    @Provides
    fun provideCategoryPresenter(presenter: co.valmera.app.ui.common.chatV2.options.CategoryPresenterImpl<category.CategoryView>):
        co.valmera.app.ui.common.chatV2.options.CategoryPresenter<category.CategoryView> = presenter

    @Provides
    fun provideChatPresenter(presenter: chat.ChatPresenterImpl<chat.ChatView>): chat.ChatPresenter<chat.ChatView> = presenter
    // offline issue
    @Provides
    fun provideCompositeDisposable(): io.reactivex.disposables.CompositeDisposable = io.reactivex.disposables.CompositeDisposable()
}
