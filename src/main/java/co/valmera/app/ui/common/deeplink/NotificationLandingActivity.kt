/*
 * Routes a tapped push notification to the right screen and then closes itself. onCreate parses
 * the JSON payload passed in the extras, hands the raw string to the presenter, and picks one
 * target: an external browser, an in-app web view, a deeplink handed to DeeplinkNavigator, or the
 * home screen from resolveHomeIntent. The presenter must be injected and attached before onCreate
 * reads it, and finish runs after every branch, so this activity never stays on the back stack.
 */
package co.valmera.app.ui.common.deeplink

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.pushNotification.GenericPushModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.aboutus.CommonWebViewActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.ui.tutor.home.HomeActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import landing.Presenter
import org.json.JSONObject
import utils.AppConstants
import utils.DeeplinkNavigator

class NotificationLandingActivity : BaseActivity() {

    @Inject
    lateinit var presenter: Presenter<Any>

    /**
     * The checks run in order, so a tutor gets HomeActivity before the login check is made. A
     * logged-out user gets the login screen, a logged-in student gets StudentHomeActivity, and
     * anyone else falls back to login.
     */
    fun resolveHomeIntent(): Intent{
        return when {
            presenter.isTutor() -> Intent(this, HomeActivity::class.java)
            !presenter.isLoggedIn() -> Intent(this,  LoginLandingActivity::class.java)
            presenter.isStudent() -> Intent(this,  StudentHomeActivity::class.java)
            else -> Intent(this, LoginLandingActivity::class.java)
        }
    }



    /**
     * Must run before any presenter call; onCreate calls it right after super.onCreate.
     */
    fun injectDependencies() {
        appComponent.inject(this)
        presenter.attachView(this)
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        injectDependencies()
        // A missing extra, or text that is not a JSON object, makes the constructor throw, so
        // payload becomes null and the user lands on the home screen.
        val jsonString = intent.extras?.getString("param_json_object") ?: ""
        val payload = try {
            JSONObject(jsonString)
        }catch (e: Exception){
            null
        }

        // The raw string is stored even when parsing failed.
        presenter.setPushPayload(jsonString)
        payload?.apply {
            //New push notifications
            if(optString("type") == AppConstants.PushType.NEW_PUSH.value){
                val pushModel: GenericPushModel = Gson().fromJson(toString(), PushModelTypeToken().type)
                // The deeplink branch is taken only when openLinkExternally equals INVALID and a
                // deeplink is present; any other combination goes to the URL handling below.
                if(pushModel.openLinkExternally != AppConstants.YesNo.INVALID.value || pushModel.deeplink.isNullOrEmpty()) {
                    when(pushModel.openLinkExternally){
                        // YES opens openUrl in an outside app; if no app can handle it, the
                        // exception is printed and nothing is opened.
                        AppConstants.YesNo.YES.value -> {
                            try {
                                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(pushModel.openUrl))
                                startActivity(browserIntent)
                            } catch(e: ActivityNotFoundException) {
                                e.printStackTrace()
                            }
                        }
                        else -> {
                            // Any other value opens openUrl in-app with sharing enabled, or the
                            // home screen when the URL is empty.
                            if(pushModel.openUrl.isNotEmpty()){
                                val intent = Intent(this@NotificationLandingActivity, CommonWebViewActivity::class.java)
                                intent.putExtra("PARAM_URL",pushModel.openUrl)
                                intent.putExtra("PARAM_SHOW_SHARE",true)
                                startActivity(intent)
                            }else{
                                startActivity(resolveHomeIntent())
                            }
                        }
                    }
                }else{
                    val deeplinkModel : DeeplinkModel =
                        Gson().fromJson(pushModel.deeplink, DeeplinkModel::class.java)
                    DeeplinkNavigator.navigate(this@NotificationLandingActivity,deeplinkModel,presenter.getDeeplinkTypeInfo().type)

                }
            }else if(optString("deeplink").isNotEmpty()){
                val deeplinkModel : DeeplinkModel =
                    Gson().fromJson(getString("deeplink"), DeeplinkModel::class.java)
                DeeplinkNavigator.navigate(this@NotificationLandingActivity,deeplinkModel,presenter.getDeeplinkTypeInfo().type)
            }else{
                // Payloads that are neither NEW_PUSH nor carry a deeplink reach the home screen
                // with their type and full JSON attached as extras.
                val notificationType = optString("type")
                val homeIntent = resolveHomeIntent()
                homeIntent.putExtra("type", notificationType)
                homeIntent.putExtra("param_json_object", jsonString)
                startActivity(homeIntent)
            }
        }?: let{

            startActivity(resolveHomeIntent())

        }
        // Runs after every branch, including a failed external launch.
        finish()
    }

    /**
     * The subclass keeps the GenericPushModel type at runtime so Gson can build that type.
     */
    class PushModelTypeToken : TypeToken<GenericPushModel>()

}
