/*
 * Declares the app-wide Dagger component. Most of its methods are members-injection methods, one
 * per screen or fragment, which fill that object's @Inject fields from AppModule and
 * ViewModelModule. A few are provision methods that hand out single bindings. Because the
 * component carries @Singleton, each @Singleton binding exists once per DaggerAppComponent
 * instance, so callers must share one instance for those objects to be shared. Dagger checks every
 * method at build time, so a binding missing for any one listed class stops the whole component
 * from being generated.
 */
package di

import androidx.lifecycle.ViewModelProvider
import co.valmera.app.ValmeraApplication
import dagger.Component
import javax.inject.Singleton
import modules.AppModule
import modules.ViewModelModule

/**
 * The application's Dagger graph (DaggerAppComponent is generated from it). Screens reach it through
 * BaseActivity/BaseFragment under every accessor name they use (appComponent, activityComponent,
 * fragmentComponent, component); each screen adds its `inject` here when it comes into the build.
 */
@Singleton
@Component(modules = [AppModule::class, ViewModelModule::class])
interface AppComponent {
    fun inject(application: ValmeraApplication)

    fun inject(activity: co.valmera.app.ui.tutor.createclass.UpdateClassActivity)

    /**
     * Kotlin picks the overload by the argument's static type at compile time, so a screen
     * normally passes this, typed as its own class.
     */
    fun inject(activity: co.valmera.app.ui.tutor.createclass.CreateClassActivity)

    fun inject(activity: co.valmera.app.ui.tutor.batchTimings.BatchTimingActivity)

    /**
     * Fragments are injected the same way. Calling this again on the same fragment sets every
     * field again, and unscoped bindings then yield new instances.
     */
    fun inject(fragment: co.valmera.app.ui.tutor.batchTimings.BatchClassesFragment)

    fun inject(activity: co.valmera.app.ui.tutor.batchTimings.batchTimingsWithCalender.BatchTimingsWithCalender)

    fun inject(activity: co.valmera.app.ui.tutor.home.timetable.create.CreateEventActivity)

    /** The screens' vmFactory. */
    fun viewModelFactory(): ViewModelProvider.Factory

    fun inject(fragment: co.valmera.app.ui.tutor.grow.common.MarketingPostersFragment)

    fun inject(activity: co.valmera.app.ui.common.creditmanagement.CreditManagementActivity)

    fun inject(activity: co.valmera.app.ui.common.creditmanagement.info.CreditInfoActivity)

    fun inject(activity: co.valmera.app.ui.common.counselling.CounsellingActivity)

    fun inject(activity: co.valmera.app.ui.common.videostore.categoryListing.CategoryListingActivity)

    fun inject(activity: co.valmera.app.ui.common.videostore.batchdetail.overview.permissions.CourseResellPermissionsActivity)

    fun inject(activity: co.valmera.app.ui.common.videostore.recommendCourse.RecommendCourseActivity)

    fun inject(activity: co.valmera.app.ui.common.videostore.genericfilters.allfilters.AllFiltersActivity)

    fun inject(activity: co.valmera.app.ui.common.videostore.courseListing.CourseListingActivity)

    fun inject(activity: co.valmera.app.ui.common.videostore.editCourse.subcategorySelection.MultiItemSelectActivity)

    fun inject(activity: co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity)

    fun inject(activity: co.valmera.app.ui.common.videostore.editCourse.EditCourseActivity)

    fun inject(activity: co.valmera.app.ui.common.videostore.coursedetail.CourseDetailActivity)

    fun inject(activity: co.valmera.app.ui.common.videostore.batchdetail.ContentActivity)

    fun inject(fragment: content.ContentFragment)

    fun inject(activity: co.valmera.app.ui.common.recommendcourse.RecommendBundleCourseActivity)
    fun inject(activity: co.valmera.app.ui.common.chatV2.FeedbackActivity)

    fun inject(activity: co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity)

    fun inject(activity: co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity)
    fun inject(fragment: co.valmera.app.ui.tutor.batchdetails.students.BatchStudentsFragment2)

    /**
     * Two classes named BatchStudentsFragment exist in different packages; the overloads differ by
     * full type, so each screen's call resolves to its own.
     */
    fun inject(fragment: co.valmera.app.ui.tutor.batchdetails.students.BatchStudentsFragment)

    fun inject(activity: co.valmera.app.ui.tutor.batchdetails.students.RequestedStudentsActivity)
    fun inject(activity: co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity)
    /**
     * The student-side batch details screen has its own overload beside the tutor's
     * BatchDetailsActivity; neither call fills the other's fields.
     */
    fun inject(activity: co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity)
    fun inject(activity: co.valmera.app.ui.tutor.createbatch.CreateBatchActivity)
    /**
     * Dagger ignores method names, so this works like inject. A call to inject(this) from
     * UpdateBatchActivity compiles only if another overload accepts one of its supertypes, and
     * then it sets only that supertype's fields.
     */
    fun injectUpdateBatch(activity: co.valmera.app.ui.tutor.createbatch.batchupdate.UpdateBatchActivity)
    fun inject(activity: co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity)
    fun inject(activity: co.valmera.app.ui.common.videostore.batchdetail.faculties.StoreFacultiesActivity)

    fun inject(activity: co.valmera.app.ui.common.videostore.batchdetail.settings.OnlineBatchSettingsActivity)
    fun inject(activity: co.valmera.app.ui.tutor.batchdetails.students.addstudent.addmanually.AddContactManuallyActivity)
    fun inject(activity: co.valmera.app.ui.tutor.batchdetails.students.addstudent.AddStudentsActivity)
    fun inject(activity: co.valmera.app.ui.tutor.studentDetails.addparent.AddParentFromContactsActivity)
    fun inject(activity: co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsSettingsActivity)
    fun inject(activity: co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails.CownerDetailsActivity)
    fun inject(activity: co.valmera.app.ui.tutor.batchdetails.settings.BatchSettingsActivity)
    fun inject(activity: co.valmera.app.ui.tutor.batchdetails.resources.addresource.AddResourceActivity)
    /**
     * The same rule as injectUpdateBatch applies: SelectActivity must call injectSelect by that
     * name.
     */
    fun injectSelect(activity: co.valmera.app.ui.tutor.createbatch.selectitem.SelectActivity)
    fun inject(activity: co.valmera.app.ui.common.userprofile.editparent.AddEditParentActivity)
    fun inject(activity: co.valmera.app.ui.common.offline.download.OfflineDownloadActivity)

    fun inject(activity: co.valmera.app.ui.common.offline.download.OfflineDownloadFilesActivity)

    fun inject(activity: co.valmera.app.ui.common.offline.player.ExoPlayerActivity)
    fun inject(activity: co.valmera.app.ui.tutor.batchdetails.resources.ytcustom.YTPlayerActivity)

    /** What the services' component (x7.ServiceComponent) takes from this graph. */
    fun dataManager(): data.DataManager

    /**
     * A component that depends on this one sees only the bindings exposed by provision methods, so
     * removing this method or dataManager breaks that component's build.
     */
    fun schedulerProvider(): scheduler.SchedulerProvider
    // home: start, login and sign-up
    fun inject(fragment: co.valmera.app.ui.common.loginV2.LoginCredentialsFragment)

    /**
     * SettingsView.onLogoutComplete starts this screen in a cleared task after sign-out, and each
     * new instance must be injected again.
     */
    fun inject(activity: co.valmera.app.ui.common.splash.KSplashActivity)

    fun inject(activity: co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity)

    fun inject(fragment: co.valmera.app.ui.common.loginV2.OtpVerificationFragment)

    fun inject(activity: co.valmera.app.ui.common.signup.SignUpActivityV2)

    /**
     * Each home screen has its own overload. An injector fills the class it is declared for and
     * that class's supertypes, never a subclass's own fields.
     */
    fun inject(activity: co.valmera.app.ui.tutor.home.HomeActivity)

    fun inject(activity: co.valmera.app.ui.common.chatV2.options.CategoryActivity)

    fun inject(activity: co.valmera.app.ui.student.home.StudentHomeActivity)

    fun inject(activity: co.valmera.app.ui.parent.home.ParentHomeActivity)


    fun inject(activity: co.valmera.app.ui.student.onboardingKyc.StudentKycActivity)
    fun inject(activity: co.valmera.app.ui.common.utils.CommonOnlinePayActivity)

    fun inject(activity: co.valmera.app.ui.student.payfee.PayFeeActivity)

    fun inject(activity: co.valmera.app.ui.tutor.feemanagement.PaymentsActivity)

    fun inject(fragment: co.valmera.app.ui.tutor.feemanagement.transactions.FeeTransactionsFragment)

    /**
     * This is the fee-management BatchStudentsFragment, told apart from the batch-details one
     * above only by its package.
     */
    fun inject(fragment: co.valmera.app.ui.tutor.feemanagement.students.BatchStudentsFragment)

    /**
     * This method is named like the other inject variants below, and the screen's call must use
     * this exact name.
     */
    fun injectRecordPayment(activity: co.valmera.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity)

    fun inject(activity: co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes.EzCreditSchemesActivity)

    fun injectStructureInstallments(activity: co.valmera.app.ui.tutor.feemanagement.structure.installments.StructureInstallmentsActivity)

    /**
     * injectEditInstallment and injectStructureInstallments serve separate screens. Swapping the
     * calls fails to compile unless one class extends the other, since each parameter accepts only
     * its own type.
     */
    fun injectEditInstallment(activity: co.valmera.app.ui.tutor.feemanagement.structure.installments.EditInstallmentActivity)

    fun injectPaymentSettings(activity: co.valmera.app.ui.tutor.feemanagement.settings.PaymentSettingsActivity)

    fun inject(activity: co.valmera.app.ui.tutor.feemanagement.settings.notifications.PaymentNotificationsActivity)

    fun inject(activity: co.valmera.app.ui.tutor.feemanagement.settings.taxdetails.TaxDetailsActivity)

    fun inject(activity: co.valmera.app.ui.tutor.feemanagement.settings.caretaker.CaretakerSettingsActivity)

    fun inject(activity: co.valmera.app.ui.tutor.feemanagement.settings.structures.StructuresSettingsActivity)

    fun inject(activity: co.valmera.app.ui.tutor.feemanagement.structure.FeeStructureActivity)

    fun inject(activity: co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity)

    fun inject(activity: co.valmera.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity)

    fun inject(activity: co.valmera.app.ui.common.userprofile.paymentsfragment.paymentslisting.PaymentsListingActivity)

    fun inject(activity: co.valmera.app.ui.tutor.feemanagement.feerecord.studentlist.StudentListActivity)
    fun inject(activity: co.valmera.app.ui.common.freeresources.FreeResourcesActivity)

    fun inject(activity: co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity)

    fun inject(activity: co.valmera.app.ui.tutor.editstudentparent.EditStudentParentActivity)

    fun inject(activity: co.valmera.app.ui.tutor.home.batcheslist.allbatches.AllBatchesActivity)

    /**
     * The batches and profile fragments live in short top-level packages; only the full type
     * matters when the overload is chosen.
     */
    fun inject(fragment: batches.BatchesFragment)

    fun inject(fragment: profile.ProfileFragment)

    fun inject(activity: co.valmera.app.ui.common.dynamicscreen.DynamicScreenActivity)
    fun inject(fragment: co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment)

    /** The chat window's presenter, built by ChatPresenterFactory; ChatWindowActivityMembersInjector sets it. */
    fun chatWindowPresenter(): co.valmera.app.ui.common.chat.chatwindow.ChatWindowMvpPresenter<co.valmera.app.ui.common.chat.chatwindow.ChatWindowView>
    fun inject(activity: co.valmera.app.ui.tutor.batchdetails.homework.createupdate.create.AddHomeworkActivity)

    fun inject(activity: co.valmera.app.ui.tutor.batchdetails.homework.createupdate.update.EditHomeworkActivity)

    fun inject(activity: co.valmera.app.ui.tutor.batchdetails.homework.selectStudent.SelectHomeworkStudentActivity)

    fun inject(activity: co.valmera.app.ui.tutor.batchdetails.homework.detail.HomeworkDetailActivity)

    fun inject(activity: co.valmera.app.ui.tutor.batchdetails.homework.studenthw.StudentHwActivity)

    fun inject(activity: co.valmera.app.ui.student.batchdetails.homework.StudentHomeworkDetailActivity)
    fun inject(activity: co.valmera.app.ui.tutor.couponManagement.couponUsageDetails.CouponUsageDetails)

    fun inject(activity: co.valmera.app.ui.tutor.couponManagement.couponHistory.CouponHistory)

    fun inject(activity: co.valmera.app.ui.tutor.couponManagement.couponHelp.CouponHelp)

    fun injectCouponShare(activity: co.valmera.app.ui.tutor.couponManagement.couponShare.CouponShare)
    /**
     * Coupon screens mix plain inject with named variants such as injectCouponShare, and each
     * screen must call the name declared for its class.
     */
    fun inject(activity: co.valmera.app.ui.tutor.couponManagement.couponListing.CouponListing)

    fun inject(activity: co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType)

    fun inject(activity: co.valmera.app.ui.tutor.couponManagement.createCoupon.CreateCoupon)

    fun inject(activity: co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails)

    fun inject(activity: co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection)

    fun inject(activity: co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails)

    fun inject(activity: co.valmera.app.ui.tutor.couponManagement.couponSelectedCourses.CouponSelectedCourses)

    fun injectCouponStudentDetails(activity: co.valmera.app.ui.tutor.couponManagement.couponStudentDetails.CouponStudentDetails)
    fun inject(activity: co.valmera.app.ui.tutor.enquiry.list.filter.EnquiryFilterActivity)
    fun injectAddEnquiryActivity(activity: co.valmera.app.ui.tutor.enquiry.create.AddEnquiryActivity)

    fun inject(activity: co.valmera.app.ui.tutor.enquiry.edit.EditEnquiryActivity)
    fun inject(activity: co.valmera.app.ui.tutor.enquiry.details.EnquiryDetailsActivity)

    fun inject(activity: co.valmera.app.ui.tutor.enquiry.details.history.EnquiryHistoryActivity)
    fun inject(activity: co.valmera.app.ui.tutor.enquiry.list.EnquiriesActivity)

    fun injectAssignLeadActivity(activity: co.valmera.app.ui.tutor.enquiry.create.AssignLeadActivity)
    /**
     * When two listed classes are related by inheritance, a call typed as the subclass picks the
     * subclass overload, because it is the most specific match.
     */
    fun inject(activity: co.valmera.app.ui.tutor.feemanagement.feerecord.FeeRecordActivity)
    fun inject(activity: co.valmera.app.ui.common.aboutus.CommonWebViewActivity)

    fun inject(activity: co.valmera.app.ui.common.aboutus.CommonRefreshWebViewActivity)
    fun inject(activity: co.valmera.app.ui.tutor.composemessage.CreateMessageActivity)

    fun inject(activity: co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity)
    fun inject(activity: co.valmera.app.ui.common.deeplink.NotificationLandingActivity)

    fun inject(activity: co.valmera.app.ui.common.notifications.recieve.NotificationPanelActivity)

    /**
     * The panel activity and this list fragment are injected separately; injecting an activity
     * does not reach the fragments it hosts.
     */
    fun inject(fragment: co.valmera.app.ui.common.notifications.recieve.NotificationListFragment)

    fun inject(activity: co.valmera.app.ui.common.notifications.details.NotificationDetailActivity)

    fun inject(activity: co.valmera.app.ui.common.notifications.create.notificationRecipients.NotificationRecipientsActivity)

    fun inject(activity: co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.RecipientDetailsActivity)

    fun inject(activity: co.valmera.app.ui.common.notifications.landing.LandingActivity)
    // settings, build info, profile, registered users, chat contacts
    fun inject(activity: co.valmera.app.ui.common.settings.SettingsActivity)

    /**
     * The parameter name activity has no effect; Dagger keys the injection on the type alone.
     */
    fun inject(activity: co.valmera.app.ValmeraBuildInfo)

    /**
     * EditProfileActivity and EditUserProfile, further down, are separate classes, each with its
     * own overload.
     */
    fun inject(activity: co.valmera.app.ui.common.profile.EditProfileActivity)

    fun inject(activity: co.valmera.app.ui.tutor.deleteuser.DeleteUserActivity)

    fun inject(activity: co.valmera.app.ui.common.chat.contacts.ChatContactsActivity)

    fun inject(activity: co.valmera.app.ui.common.chatV2.createBroadcast.CreateBroadcastActivity)

    fun inject(activity: co.valmera.app.ui.common.chat.chatwindow.ShowAllFiltersActivity)

    fun inject(activity: co.valmera.app.ui.common.edituserprofile.EditUserProfile)
    fun inject(activity: co.valmera.app.ui.common.liveClasses.AgoraLiveClassesActivity)

    fun inject(activity: co.valmera.app.ui.common.liveClasses.GlobalFolderActivity)

    fun inject(fragment: co.valmera.app.ui.common.liveClasses.GlobalFolderStructureFragment)

    fun inject(activity: co.valmera.app.ui.common.liveClasses.courseList.CourseListLiveActivity)

    fun inject(activity: co.valmera.app.ui.common.zoom.ZoomWebViewActivity)

    fun inject(activity: co.valmera.app.ui.antmedia.ui.session.activities.SessionPreviewActivity)

    fun inject(activity: co.valmera.app.ui.antmedia.ui.session.activities.LiveSessionActivity)
    fun inject(activity: co.valmera.app.ui.common.customgrading.CustomGradingActivity)

    fun inject(activity: co.valmera.app.ui.common.videostore.teststats.StoreTestStatsActivity)

    fun inject(activity: co.valmera.app.ui.common.videostore.subjectiveTest.UploadAnswerSheetActivity)

    fun inject(activity: co.valmera.app.ui.student.peerchallenge.PeerChallengeWebViewActivity)

    fun inject(activity: co.valmera.app.ui.student.cms.instructions.InstructionsActivity)

    fun inject(activity: co.valmera.app.ui.common.freeresources.studymaterial.folderdetail.FolderDetailActivity)

    fun inject(fragment: co.valmera.app.ui.common.freeresources.freetest.addtests.ImportSelectionTestFragment)

    fun inject(activity: co.valmera.app.ui.common.freeresources.freetest.addtests.ImportTestTimelineActivity)

    fun inject(activity: co.valmera.app.ui.tutor.testdetails.TestPerformanceActivity)

    fun inject(activity: co.valmera.app.ui.tutor.testdetails.testupdate.UpdateTestActivity)

    fun inject(activity: co.valmera.app.ui.tutor.createtest.CreateTestActivity)

    /**
     * Dagger ignores the order of methods, so a new screen's overload can go anywhere in the
     * interface.
     */
    fun inject(fragment: co.valmera.app.ui.common.videostore.webview.StoreCommonWebViewFragment)
}
