/*
 * Exercises the poster screens against the Backend. MarketingCollateralActivity lists posters by
 * tag and opens EditPosterActivity, and a basic plan closes it with a toast. EditPosterActivity
 * edits the org name, renders the poster to a cache image and hands it to a share chooser. start()
 * stores a premium tutor of org 1 with a mobile number and empties FileProvider's static cache, so
 * every test begins from the same stored state. await() alternates draining the main looper with
 * short sleeps until a condition holds, giving network answers time to arrive.
 */
package co.valmera.app.ui.tutor.grow

import android.content.Context
import android.content.Intent
import utils.AppConstants
import utils.DeeplinkNavigator
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.data.model.grow.posters.PosterItemModel
import co.valmera.app.ui.tutor.grow.common.MarketingCollateralActivity
import co.valmera.app.ui.tutor.grow.posters.EditPosterActivity
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend
import java.io.File

/**
 * Grow: posters by tag and a personalised poster shared, through the screens, their
 * view models, DataManager, Retrofit and the backend stand-in; the premium gate they rest on.
 */
@RunWith(RobolectricTestRunner::class)
class MarketingPostersTest {
    private lateinit var backend: Backend
    private val app: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        // Org 1 matches the /orgs/1/ paths answered in the tests; the stored mobile "919876543210"
        // is expected on the poster as "9876543210".
        app.getSharedPreferences("valmera_pref", Context.MODE_PRIVATE).edit()
            .putString("PREF_KEY_PLAN_TYPE", "premium").putInt("PREF_KEY_ORG_ID", 1).putInt("PREF_KEY_USER_TYPE", AppConstants.UserType.TUTOR.value)
            .putString("PREF_KEY_MOBILE", "919876543210").commit()
        // FileProvider keeps each authority's roots for the process: an earlier test's data dir may be among them
        val roots = androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
        // sCache is a private static field, so it is made accessible and read with get(null).
        roots.isAccessible = true
        (roots.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun stop() = backend.shutdown()

    private fun await(what: String, done: () -> Boolean) {
        // 400 rounds with 25 ms sleeps wait roughly ten seconds before failing.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        // The message lists every recorded request, to show what was actually sent.
        throw AssertionError("timed out waiting for $what; requests ${backend.requests()}")
    }

    /**
     * Only the id and heading vary; the type and texts are shared by every poster.
     */
    private fun posterJson(id: Int, heading: String) =
        """{"id":$id,"type":"TEMP_WITH_LOGO","heading":"$heading","title1":"Enrol now","bgImage":"file:///none.png","templateImage":"file:///none.png"}"""

    /**
     * Measuring and laying out to 1080x4000 binds holders, so findViewHolderForAdapterPosition
     * returns rows.
     */
    private fun RecyclerView.laidOut() = apply { measure(0, 0); layout(0, 0, 1080, 4000) }

    @Test
    fun postersOfTwoTagsLoadAndOneOpens() {
        backend.answer("GET", "/api/v1/orgs/1/marketing/poster-tags", 200,
            """{"data":[{"category":"ADMISSION","displayName":"Admissions","id":5},{"category":"RESULT","displayName":"Results","id":7}]}""")
        backend.answer("GET", "/api/v1/orgs/1/marketing/posters", 200, """{"data":[${posterJson(71, "Toppers")},${posterJson(72, "Ranks")}]}""")
        val intent = DeeplinkNavigator.getDeeplinkIntent(app,
            DeeplinkModel(screen = "SCREEN_MARKETING_COLLATERAL", paramOne = "0", paramTwo = "7"))!!
        val activity = Robolectric.buildActivity(MarketingCollateralActivity::class.java, intent).setup().get()

        val grid = activity.findViewById<RecyclerView>(R.id.posters_recycler)!!
        await("the posters of tag 7") { grid.adapter?.itemCount == 2 }
        // The first posters request carries categoryId 7, the tag from the deeplink's paramTwo.
        assertEquals("7", backend.requests().last { it.path().endsWith("/posters") }.query("categoryId"))

        // Registered before the click; the grid is then expected to hold only this one poster.
        backend.answer("GET", "/api/v1/orgs/1/marketing/posters", 200, """{"data":[${posterJson(51, "Admissions open")}]}""")
        val tags = activity.findViewById<RecyclerView>(R.id.tags_recycler)!!.laidOut()
        val admissions = tags.findViewHolderForAdapterPosition(0)!!.itemView as TextView
        assertEquals("Admissions", admissions.text.toString())
        admissions.performClick()
        await("the posters of tag 5") { grid.adapter?.itemCount == 1 }
        val request = backend.requests().last { it.path().endsWith("/posters") }
        assertEquals("5", request.query("categoryId"))
        // Switching tags restarts the list from offset 0.
        assertEquals("0", request.query("offset"))

        grid.laidOut().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(EditPosterActivity::class.java.name, opened.component!!.className)
        assertEquals(51, opened.getParcelableExtra<PosterItemModel>("PARAM_POSTER_ITEM")!!.id)
    }

    @Test
    fun onlyPremiumTutorsGetThePosters() {
        // Overrides the premium plan written in start().
        app.getSharedPreferences("valmera_pref", Context.MODE_PRIVATE).edit().putString("PREF_KEY_PLAN_TYPE", "basic").commit()
        val activity = Robolectric.buildActivity(MarketingCollateralActivity::class.java,
            Intent(app, MarketingCollateralActivity::class.java)).setup().get()
        // isFinishing right after setup() shows the screen closed itself during creation.
        assertTrue(activity.isFinishing)
        assertEquals(app.getString(R.string.premium_only_access), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun posterWithTheOrgNameIsSavedAndSharedToTheChooser() {
        backend.answer("POST", "/api/v1/orgs/1/marketing/posters/51/share", 200, """{"message":"ok"}""")
        // Built positionally with id 51, heading "Admissions open", title1 "Enrol now" and type
        // TEMP_WITH_LOGO, the values checked below and used in the share path.
        val poster = PosterItemModel("file:///none.png", null, "Admissions open", 51, "Enrol now", null, null,
            null, null, null, null, null, "TEMP_WITH_LOGO")
        val controller = Robolectric.buildActivity(EditPosterActivity::class.java, EditPosterActivity.createIntent(app, poster)).setup()
        val activity = controller.get()
        val orgName = activity.findViewById<TextView>(R.id.tv_org_name_with_logo)!!
        // With no edit, the org name defaults to app_name.
        assertEquals(app.getString(R.string.app_name), orgName.text.toString())
        assertEquals("9876543210", activity.findViewById<TextView>(R.id.tv_whatsapp_with_logo)!!.text.toString())

        activity.findViewById<View>(R.id.btn_edit)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The bottom sheet exists only after the looper runs the transaction that shows it.
        val sheet = activity.supportFragmentManager.findFragmentByTag("EditPosterBottomSheet")!!.requireView()
        sheet.findViewById<EditText>(R.id.enter_org)!!.setText("Bright Tutors")
        sheet.findViewById<View>(R.id.save_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Bright Tutors", orgName.text.toString())
        for ((id, text) in listOf(R.id.tv_heading_with_logo to "Admissions open", R.id.tv_title1_with_logo to "Enrol now")) {
            val view = activity.findViewById<TextView>(id)!!
            assertEquals(text, view.text.toString())
            assertEquals(View.VISIBLE, view.visibility)
        }

        activity.findViewById<View>(R.id.btn_share)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Sharing writes image.png in cacheDir, rendered at the poster card's width as the decoded
        // bitmap shows.
        val saved = File(activity.cacheDir, "image.png")
        assertTrue(saved.length() > 0)
        val image = BitmapFactory.decodeFile(saved.path)
        assertEquals(activity.findViewById<View>(R.id.cv_poster)!!.width, image.width)
        // The share report is a POST that arrives asynchronously, so it is awaited rather than
        // read at once.
        await("the share report") { backend.requests().any { it.path() == "/api/v1/orgs/1/marketing/posters/51/share" } }

        val shareSheet = activity.supportFragmentManager.findFragmentByTag("DownloadAndShareBottomSheet")!!.requireView()
        shareSheet.findViewById<View>(R.id.copy_link_view)!!.performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The URI uses the provider authority and its "cache" root, which is why start() clears
        // FileProvider's cached roots.
        assertEquals("content://com.example.learningapp.provider/cache/image.png", uri.toString())
        // The share text must carry the org code from AppConfig.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("orgCode=${AppConfig.getOrgCode()}"))
    }
}
