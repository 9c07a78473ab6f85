/*
 * Supplies the app-wide objects of the Dagger graph: the Application, which also serves as
 * Context, one shared DataManager, a fresh CompositeDisposable, and the presenters that screens
 * inject. Almost every presenter method only binds an implementation, built through its own
 * @Inject constructor, to the contract type a screen asks for, so Dagger creates it with its
 * dependencies. The chat window presenter is the exception: ChatPresenterFactory.create makes it
 * from Providers of DataManager, SchedulerProvider and CompositeDisposable, and the value its
 * get() returns is what gets injected. Only DataManager is scoped, so every other binding yields a
 * new object on each injection.
 */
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

    /**
     * The Context handed out is the Application itself, so anything holding it lives as long as
     * the process and keeps no activity alive.
     */
    @Provides
    fun provideContext(): Context = application

    @Provides
    @Singleton
    fun provideDataManager(dataManager: AppDataManager): DataManager = dataManager

    /**
     * Dagger keys include type arguments, so a screen must ask for exactly
     * credits.MvpPresenter<credits.CreditManagementView>. A request with another view type finds
     * no binding.
     */
    @Provides
    fun provideCreditsPresenter(presenter: credits.CreditManagementPresenter<credits.CreditManagementView>):
        credits.MvpPresenter<credits.CreditManagementView> = presenter

    @Provides
    fun provideCreditInfoPresenter(presenter: creditinfo.CreditInfoPresenter<creditinfo.CreditInfoView>):
        creditinfo.MvpPresenter<creditinfo.CreditInfoView> = presenter

    @Provides
    fun provideRecommendCoursePresenter(presenter: xc.RecommendCoursePresenter<xc.MvpView>):
        xc.MvpPresenter<xc.MvpView> = presenter

    @Provides
    fun provideCourseDetailPresenter(presenter: qc.CourseDetailPresenter<qc.CourseDetailView>): qc.Presenter<qc.CourseDetailView> = presenter

    /**
     * The batch detail implementation answers for the course purchase contract, both parameterised
     * with ContentView, so a screen that injects CoursePurchaseMvpPresenter gets a
     * BatchDetailPresenterImpl.
     */
    @Provides
    fun provideCoursePurchasePresenter(presenter: co.valmera.app.ui.common.videostore.batchdetail.BatchDetailPresenterImpl<views.ContentView>):
        co.valmera.app.ui.common.videostore.batchdetail.CoursePurchaseMvpPresenter<views.ContentView> = presenter
    @Provides
    fun provideCategoryPresenter(presenter: co.valmera.app.ui.common.chatV2.options.CategoryPresenterImpl<category.CategoryView>):
        co.valmera.app.ui.common.chatV2.options.CategoryPresenter<category.CategoryView> = presenter

    @Provides
    fun provideChatPresenter(presenter: chat.ChatPresenterImpl<chat.ChatView>): chat.ChatPresenter<chat.ChatView> = presenter
    // the one presenter factory is the checked-in ChatPresenterFactory
    @Provides
    fun provideChatWindowPresenter(
        dataManager: javax.inject.Provider<DataManager>,
        schedulerProvider: javax.inject.Provider<scheduler.SchedulerProvider>,
        disposables: javax.inject.Provider<io.reactivex.disposables.CompositeDisposable>
    ): co.valmera.app.ui.common.chat.chatwindow.ChatWindowMvpPresenter<co.valmera.app.ui.common.chat.chatwindow.ChatWindowView> =
        co.valmera.app.ui.common.chat.chatwindow.ChatPresenterFactory.create<co.valmera.app.ui.common.chat.chatwindow.ChatWindowView>(dataManager, schedulerProvider, disposables).get()

    /**
     * This uses the same implementation class as the chat presenter above, but with ChatListView
     * as its type argument. That makes it a separate key, and each screen gets its own instance.
     */
    @Provides
    fun provideChatListPresenter(presenter: chat.ChatPresenterImpl<chat.ChatListView>): chat.ChatPresenter<chat.ChatListView> = presenter
    /**
     * This binding is unscoped, so every injection point gets its own CompositeDisposable,
     * including each presenter that asks for one. Clearing one leaves the others untouched.
     */
    @Provides
    fun provideCompositeDisposable(): io.reactivex.disposables.CompositeDisposable = io.reactivex.disposables.CompositeDisposable()
    @Provides
    fun providePayFeePresenter(presenter: ee.PayFeePresenter<ee.PayFeeView>): ee.MvpPresenter<ee.PayFeeView> = presenter

    @Provides
    fun providePaymentsPresenter(presenter: feepayments.PaymentsPresenter<feepayments.PaymentsView>): feepayments.MvpPresenter<feepayments.PaymentsView> = presenter
    @Provides
    fun provideCouponPresenter(presenter: coupon.CouponPresenterImpl<coupon.CouponView>): coupon.CouponPresenter<coupon.CouponView> = presenter

    /**
     * CouponPresenterImpl is bound a second time, under coupon.Presenter. The two keys are
     * independent and unscoped, so a screen that injects both gets two separate instances that
     * share no state.
     */
    @Provides
    fun provideCouponCodePresenter(presenter: coupon.CouponPresenterImpl<coupon.CouponView>): coupon.Presenter<coupon.CouponView> = presenter

    @Provides
    fun provideCouponUsagePresenter(presenter: mvp.CouponUsagePresenter<mvp.MvpView>): mvp.CouponUsageMvpPresenter<mvp.MvpView> = presenter

    @Provides
    fun provideCouponHistoryPresenter(presenter: couponhistory.CouponHistoryPresenterImpl<couponhistory.CouponHistoryView>):
        couponhistory.CouponHistoryPresenter<couponhistory.CouponHistoryView> = presenter

    /**
     * With Any as the view type, the injection site must also ask for
     * couponhelp.MvpPresenter<Any>, because Any and a narrower view interface are different keys.
     */
    @Provides
    fun provideCouponHelpPresenter(presenter: couponhelp.CouponHelpPresenter<Any>): couponhelp.MvpPresenter<Any> = presenter

    @Provides
    fun provideCouponSharePresenter(presenter: couponshare.CouponSharePresenter<Any>): couponshare.Presenter<Any> = presenter
    @Provides
    fun provideCreateMessagePresenter(presenter: messaging.CreateMessagePresenter<messaging.CreateMessageView>):
        messaging.MvpPresenter<messaging.CreateMessageView> = presenter

    @Provides
    fun provideAnnouncementPreviewPresenter(presenter: announcementpreview.AnnouncementPreviewPresenter<announcementpreview.AnnouncementPreviewView>):
        announcementpreview.Presenter<announcementpreview.AnnouncementPreviewView> = presenter
    @Provides
    fun provideNotificationLandingPresenter(presenter: landing.NotificationLandingPresenter<Any>): landing.Presenter<Any> = presenter

    @Provides
    fun provideNotificationPresenter(presenter: notifications.NotificationPresenterImpl<notifications.NotificationView>):
        notifications.NotificationPresenter<notifications.NotificationView> = presenter

    @Provides
    fun provideNotificationsPresenter(presenter: notifications.NotificationsPresenterImpl<notifications.NotificationsView>):
        notifications.NotificationsPresenter<notifications.NotificationsView> = presenter

    @Provides
    fun provideRecipientsPresenter(presenter: recipients.RecipientsPresenter<recipients.RecipientsView>):
        recipients.RecipientsMvpPresenter<recipients.RecipientsView> = presenter

    @Provides
    fun provideRecipientDetailsPresenter(presenter: recipients.RecipientDetailsPresenter<mvp.MvpView>):
        recipients.RecipientDetailsMvpPresenter<mvp.MvpView> = presenter

    @Provides
    fun provideLandingPresenter(presenter: mvp.LandingPresenter<mvp.LandingView>): mvp.LandingMvpPresenter<mvp.LandingView> = presenter
    @Provides
    fun provideSettingsPresenter(presenter: db.SettingsPresenter<db.SettingsView>): db.MvpPresenter<db.SettingsView> = presenter
    /**
     * A screen of LiveClassView gets LiveClassPresenter through the AssigneeLiveClassMvpPresenter
     * contract.
     */
    @Provides
    fun provideLiveClassPresenter(presenter: co.valmera.app.ui.common.liveClasses.LiveClassPresenter<views.LiveClassView>):
        co.valmera.app.ui.common.liveClasses.AssigneeLiveClassMvpPresenter<views.LiveClassView> = presenter
    @Provides
    fun provideGradingPresenter(presenter: j9.GradingPresenterImpl<j9.CustomGradingView>): j9.GradingPresenter<j9.CustomGradingView> = presenter

    @Provides
    fun provideTestStatsPresenter(presenter: stats.TestStatsPresenter<stats.TestStatsView>): stats.Presenter<stats.TestStatsView> = presenter

    @Provides
    fun provideFolderDetailPresenter(presenter: mvp.FolderDetailPresenterImpl<mvp.FolderDetailView>):
        mvp.FolderDetailPresenter<mvp.FolderDetailView> = presenter

    @Provides
    fun provideTestDetailsPresenter(presenter: testdetails.TestDetailsPresenterImpl<testdetails.TestDetailsView>):
        testdetails.TestDetailsPresenter<testdetails.TestDetailsView> = presenter

    @Provides
    fun provideTestUpdatePresenter(presenter: qi.TestUpdatePresenterImpl<qi.TestUpdateView>): qi.TestUpdatePresenter<qi.TestUpdateView> = presenter
}
