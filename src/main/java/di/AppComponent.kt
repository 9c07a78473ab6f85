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

    // timetable issue
    fun inject(activity: co.valmera.app.ui.tutor.createclass.UpdateClassActivity)

    fun inject(activity: co.valmera.app.ui.tutor.createclass.CreateClassActivity)

    /** The screens' vmFactory. */
    fun viewModelFactory(): ViewModelProvider.Factory

    // grow issue
    fun inject(fragment: co.valmera.app.ui.tutor.grow.common.MarketingPostersFragment)

    // settings issue
    fun inject(activity: co.valmera.app.ui.common.creditmanagement.CreditManagementActivity)

    fun inject(activity: co.valmera.app.ui.common.creditmanagement.info.CreditInfoActivity)

    // fees issue
    fun inject(activity: co.valmera.app.ui.common.utils.CommonOnlinePayActivity)

    fun inject(activity: co.valmera.app.ui.student.payfee.PayFeeActivity)

    fun injectRecordPayment(activity: co.valmera.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity)

    fun inject(activity: co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes.EzCreditSchemesActivity)

    fun injectStructureInstallments(activity: co.valmera.app.ui.tutor.feemanagement.structure.installments.StructureInstallmentsActivity)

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
}
