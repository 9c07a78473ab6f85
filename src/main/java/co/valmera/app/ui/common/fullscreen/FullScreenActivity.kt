/*
 * Shows a full-screen image described by a JSON deeplink in the launching intent, and can make
 * that image tappable to open a second, nested deeplink. onCreate parses the extra with Gson and
 * passes the model to bindDeeplink. bindDeeplink loads paramOne as the image and splits paramTwo
 * on commas into the nested model. A tap goes through handleDeeplinkClick to DeeplinkNavigator,
 * and a missing or unparseable extra closes the screen through onBackPressed.
 */
package co.valmera.app.ui.common.fullscreen

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import com.google.gson.Gson
import utils.DeeplinkNavigator
import utils.ImageLoader
import databinding.ActivityFullScreenBinding

class FullScreenActivity : BaseActivity() {

    private lateinit var binding: ActivityFullScreenBinding

    companion object {
        // Opens the nested deeplink only when it carries a second parameter
        private fun handleDeeplinkClick(deeplinkModel: DeeplinkModel, activity: FullScreenActivity, view: View) {
            if (!TextUtils.isEmpty(deeplinkModel.paramTwo)) {
                activity.startActivity(DeeplinkNavigator.buildIntent(activity, deeplinkModel))
            }
        }
    }

    override fun onBackPressed() {
        // isTaskRoot is true when no other activity of this task lies below this one, so the login
        // landing screen is started before the default back handling finishes this activity.
        if (isTaskRoot) {
            val intent = Intent(this, LoginLandingActivity::class.java)
            startActivity(intent)
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityFullScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (intent.hasExtra("PARAM_DEEP_LINK")) {
            // Malformed JSON makes fromJson throw. Any exception, including one thrown inside
            // bindDeeplink, closes the screen the same way a missing extra does.
            try {
                val deeplinkModel: DeeplinkModel = Gson().fromJson(intent.getStringExtra("PARAM_DEEP_LINK"), DeeplinkModel::class.java)
                bindDeeplink(deeplinkModel)
            } catch (e: Exception) {
                onBackPressed()
            }
        } else {
            onBackPressed()
        }
    }

    private fun bindDeeplink(deeplinkModel: DeeplinkModel) {
        // paramOne is used as the image source, and splash_background is the fallback drawable
        // handed to ImageLoader.
        ImageLoader.loadImage(binding.imageView, deeplinkModel.paramOne, R.drawable.splash_background)

        if (TextUtils.isEmpty(deeplinkModel.paramTwo)) {
            return
        } else {
            val deeplinkModelInside = DeeplinkModel()
            // Example: "Quiz,12,A" gives screen Quiz, paramOne 12 and paramTwo A, while "Quiz"
            // sets only screen. Four or more pieces return before any click listener is attached.
            val split = deeplinkModel.paramTwo?.split(",")?.toTypedArray() ?: return
            val length = split.size

            if (length == 1) {
                deeplinkModelInside.screen = split[0]
            } else if (length == 2) {
                deeplinkModelInside.screen = split[0]
                deeplinkModelInside.paramOne = split[1]
            } else if (length == 3) {
                deeplinkModelInside.screen = split[0]
                deeplinkModelInside.paramOne = split[1]
                deeplinkModelInside.paramTwo = split[2]
            } else {
                return
            }
            // The listener exists only for one to three pieces, and the click still opens nothing
            // unless a third piece gave the nested model a non-empty paramTwo.
            binding.imageView.setOnClickListener { handleDeeplinkClick(deeplinkModelInside, this@FullScreenActivity,it) }
        }
    }
}
