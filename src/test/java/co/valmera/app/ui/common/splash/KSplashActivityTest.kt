/*
 * Follows the launcher's splash to the next screen, then to the homes it opens, against a local
 * Backend. logIn stores a token, a login mode and a user type. Each test then scripts the tabs,
 * settings or other answers, and launch builds the splash and returns the first activity it
 * started. openHome chains those steps and builds the home named by that intent, so a test can
 * check how each user type's home behaves. A timed-out start reports the splash view model's org
 * settings in its error. The last test traps System.exit to check the restart path.
 */
package co.valmera.app.ui.common.splash

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import batches.BatchesFragment
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.base.HomeBaseActivity
import co.valmera.app.ui.common.chatV2.FeedbackActivity
import co.valmera.app.ui.common.chatV2.options.CategoryActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.parent.home.ParentHomeActivity
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.ui.tutor.home.HomeActivity
import co.valmera.app.waitFor
import config.AppConfig
import dialogs.TermsAndConditionsDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import utils.AppConstants

/**
 * The start path from the launcher: a logged-in user goes through the user's tabs to
 * the home of their type with the tabs the server gave; a logged-out one through the org's settings
 * to login. Then the home as it opens: its first tab's list, a tab it does not know, its initial data.
 */
@RunWith(RobolectricTestRunner::class)
class KSplashActivityTest {
    private lateinit var backend: Backend
    private lateinit var app: ValmeraApplication
    /**
     * Two tabs, so homeTabs can wait for exactly two menu items.
     */
    private val tabs = """{"data":{"tabs":[{"name":"Timetable","screen":"SCREEN_TIMETABLE"},{"name":"Profile","screen":"SCREEN_PROFILE"}]}}"""

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app = ApplicationProvider.getApplicationContext()
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Every wait in this class goes through the shared helper bound to this backend.
     */
    private fun idleUntil(condition: () -> Boolean) = waitFor(backend, condition)

    private fun logIn(userType: Int) = app.preferenceStore.run {
        // The token includes the user type, so the Authorization check can tell which login sent a
        // request.
        setAccessToken("token-$userType")
        setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN)
        setUserType(userType)
    }

    /** Launches the splash and returns the screen it starts. */
    private fun launch(): Intent {
        val splash = Robolectric.buildActivity(KSplashActivity::class.java).setup().get()
        try {
            // Waits until the splash has started some activity; on a timeout the error is rethrown
            // with the org settings' status and cause, so a failed start says why.
            idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        } catch (e: AssertionError) {
            // Asks the splash's own ViewModelProvider for the view model, so this is the instance
            // the activity used and holds the settings it loaded.
            val settings = androidx.lifecycle.ViewModelProvider(splash, splash.vmFactory)[SplashViewModel::class.java].getOrgSettingsLiveData().value
            throw AssertionError("${e.message}; settings: ${settings?.status} ${settings?.error?.cause}", settings?.error?.cause)
        }
        // next removes the intent from the queue, unlike the peek above.
        return shadowOf(splash).nextStartedActivity
    }

    /**
     * Builds the given home from the splash's intent and, once both exist, returns the titles of
     * its first two bottom menu items.
     */
    private fun <T : Activity> homeTabs(home: Class<T>, intent: Intent, menu: (T) -> android.view.Menu): List<String> {
        val activity = Robolectric.buildActivity(home, intent).setup().get()
        // The menu fills only after the tabs load, so it is polled until it has two entries.
        idleUntil { menu(activity).size() == 2 }
        return (0 until 2).map { menu(activity).getItem(it).title.toString() }
    }

    private val homeUserTypes = listOf(AppConstants.UserType.TUTOR.value, AppConstants.UserType.STUDENT.value, AppConstants.UserType.PARENT.value)

    /** The home the launcher opens for a logged-in user of [userType], once it shows the server's [tabs]. */
    private fun openHome(userType: Int, tabs: String): HomeBaseActivity {
        logIn(userType)
        // The tabs are answered before launch, since the splash asks for them while it starts.
        backend.answer("GET", "/api/v1/orgs/${AppConfig.getOrgId()}/tabs", 200, tabs)
        val next = launch()
        @Suppress("UNCHECKED_CAST")
        val home = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<HomeBaseActivity>, next).setup().get()
        // A non-empty bottom menu shows that the tabs arrived and the home finished building them.
        idleUntil { home.getViewBinding().bottomView.menu.size() > 0 }
        return home
    }

    @Test
    fun eachHomeLoadsItsFirstTabsBatchesOnceWhenItOpens() {
        backend.answer("GET", "/api/v1/batches", 200,
            """{"data":{"totalBatches":[{"batchId":1,"batchCode":"B1","name":"Physics XI"},{"batchId":2,"batchCode":"B2","name":"Maths XII"}],"batchesCount":2}}""")
        val tabs = """{"data":{"tabs":[{"name":"Batches","screen":"SCREEN_BATCHES"},{"name":"Timetable","screen":"SCREEN_TIMETABLE"},
            {"name":"Chats","screen":"SCREEN_CHATS"},{"name":"Profile","screen":"SCREEN_PROFILE"}]}}"""
        // Each pass reuses the same backend, so the count is taken fresh each time and only the
        // increase is checked.
        for (userType in homeUserTypes) {
            val sent = backend.requests().count { it.path() == "/api/v1/batches" }
            val home = openHome(userType, tabs)
            // Position 0 is the first tab, Batches; it must be a BatchesFragment with a created
            // view.
            val list = (home.pagerAdapter.getItem(0) as BatchesFragment).requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
            idleUntil { list.adapter?.itemCount == 2 }
            // Exactly one new batches request per home, even though the list already shows both
            // batches.
            assertEquals("user type $userType", sent + 1, backend.requests().count { it.path() == "/api/v1/batches" })
        }
    }

    @Test
    fun aTabTheAppDoesNotKnowOpensBlankInEachHome() {
        for (userType in homeUserTypes) {
            // SCREEN_NOTES is a screen name the app has no page for.
            val home = openHome(userType, """{"data":{"tabs":[{"name":"Timetable","screen":"SCREEN_TIMETABLE"},{"name":"Notes","screen":"SCREEN_NOTES"}]}}""")
            (home.getViewBinding().bottomView.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
            idleUntil { home.getViewBinding().viewPagerHome.currentItem == 1 }
            // An unknown screen gets an EmptyFragment rather than failing.
            assertTrue(home.pagerAdapter.getItem(1) is placeholder.EmptyFragment)
        }
    }

    @Test
    fun theParentHomeFetchesTermsRoadblocksAndTheSurveyWhenItOpens() {
        // A survey with one option makes the parent home open the feedback screen.
        backend.answer("GET", "/api/v1/orgs/${AppConfig.getOrgId()}/feedback", 200,
            """{"data":{"id":5,"heading":"How did you hear of us?","options":[{"id":11,"name":"A friend"}]}}""")

        val home = openHome(AppConstants.UserType.PARENT.value, tabs)

        // The home itself starts the survey screen after it opens.
        idleUntil { shadowOf(home).peekNextStartedActivity() != null }
        assertEquals(FeedbackActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        val sent = backend.requests().map { it.path() }
        // The roadblocks and the terms must both have been requested while the home opened.
        assertTrue(sent.toString(), sent.contains("/roadblock/v1/orgs/${AppConfig.getOrgId()}/roadblocks"))
        assertTrue(sent.toString(), sent.contains("/api/v1/orgs/${AppConfig.getOrgId()}/terms"))
    }

    @Test
    fun theStudentHomeOpensTheCategoryScreenWhenTheOrgAsksForIt() {
        // This org flag makes the student home open the category selection.
        app.preferenceStore.setOrgDetailsJson("""{"toShowCategorySelection":1}""")

        val home = openHome(AppConstants.UserType.STUDENT.value, tabs)

        idleUntil { shadowOf(home).peekNextStartedActivity() != null }
        val next = shadowOf(home).nextStartedActivity
        assertEquals(CategoryActivity::class.java.name, next.component!!.className)
        // This extra tells the category screen that it was opened for a student.
        assertTrue(next.getBooleanExtra("IS_FROM_STUDENT", false))
    }

    @Test
    fun aLoggedInTutorLandsOnTheTutorHomeWithTheServersTabs() {
        logIn(AppConstants.UserType.TUTOR.value)
        backend.answer("GET", "/api/v1/orgs/${AppConfig.getOrgId()}/tabs", 200, tabs)

        val next = launch()

        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        assertEquals(listOf("Timetable", "Profile"), homeTabs(HomeActivity::class.java, next) { it.binding.bottomView.menu })
        // The header carries the stored token as it is, with no prefix.
        assertEquals("token-${AppConstants.UserType.TUTOR.value}",
            backend.requests().first { it.path().endsWith("/tabs") }.header("Authorization"))
    }

    @Test
    fun theTutorsTermsStayOneDialogThroughARotationUntilAccepted() {
        val terms = "/api/v1/orgs/${AppConfig.getOrgId()}/terms"
        backend.answer("GET", terms, 200, """{"data":{"title":"Our terms","description":"Be kind"}}""")
        // Answering the accept call lets the dialog close after the click.
        backend.answer("POST", "$terms/accept", 200, "{}")
        logIn(AppConstants.UserType.TUTOR.value)
        backend.answer("GET", "/api/v1/orgs/${AppConfig.getOrgId()}/tabs", 200, tabs)
        // The controller is kept so that the same activity can be recreated, as a rotation would
        // do.
        val controller = Robolectric.buildActivity(HomeActivity::class.java, launch()).setup()
        // Counts only terms dialogs that are actually showing, since a recreated activity can hold
        // restored fragments whose dialog is not up.
        fun shown() = controller.get().supportFragmentManager.fragments.filterIsInstance<TermsAndConditionsDialog>()
            .filter { it.dialog?.isShowing == true }
        idleUntil { shown().size == 1 }

        // Recreation makes the home fetch the terms again, which could stack a second dialog on
        // top of the restored one.
        controller.recreate()
        // Waits for the second terms request and for a dialog that is showing.
        idleUntil { backend.requests().count { it.path() == terms } == 2 && shown().isNotEmpty() }
        // Twenty rounds of idling with 25 ms sleeps give a late answer about half a second to add
        // a duplicate before the count is checked.
        repeat(20) { idleUntil { true }; Thread.sleep(25) }
        // Exactly one dialog must be showing, with the title the server sent.
        assertEquals(listOf("Our terms"), shown().map { it.requireView().findViewById<TextView>(R.id.tv_title)!!.text.toString() })

        shown().single().requireView().findViewById<View>(R.id.btn_accept)!!.performClick()
        // Accepting closes the dialog and posts the acceptance.
        idleUntil { shown().isEmpty() && backend.requests().any { it.path() == "$terms/accept" } }
    }

    @Test
    fun aLoggedInStudentLandsOnTheStudentHome() {
        logIn(AppConstants.UserType.STUDENT.value)
        backend.answer("GET", "/api/v1/orgs/${AppConfig.getOrgId()}/tabs", 200, tabs)

        val next = launch()

        assertEquals(StudentHomeActivity::class.java.name, next.component!!.className)
        assertEquals(listOf("Timetable", "Profile"), homeTabs(StudentHomeActivity::class.java, next) { it.binding.bottomView.menu })
    }

    @Test
    fun aLoggedInParentLandsOnTheParentHome() {
        logIn(AppConstants.UserType.PARENT.value)
        backend.answer("GET", "/api/v1/orgs/${AppConfig.getOrgId()}/tabs", 200, tabs)

        val next = launch()

        assertEquals(ParentHomeActivity::class.java.name, next.component!!.className)
        assertEquals(listOf("Timetable", "Profile"), homeTabs(ParentHomeActivity::class.java, next) { it.binding.bottomView.menu })
    }

    @Test
    fun tabsThatFailToLoadSendTheUserToLoginWithChatOff() {
        logIn(AppConstants.UserType.TUTOR.value)
        // A 500 on the tabs counts as a failed load.
        backend.answer("GET", "/api/v1/orgs/${AppConfig.getOrgId()}/tabs", 500, """{"message":"down"}""")

        val next = launch()

        assertEquals(LoginLandingActivity::class.java.name, next.component!!.className)
        // The failed start also turns chat off for the whole app.
        assertEquals(false, ValmeraApplication.isChatEnabled)
    }

    @Test
    fun aLoggedOutUserGetsTheOrgsSettingsThenLogin() {
        // Each setting the login screen needs is set to 1, so every extra checked below can be
        // told apart from its -1 default.
        backend.answer("GET", "/api/v1/orgs/${AppConfig.getOrgId()}/settings", 200,
            """{"data":{"loginType":1,"guestLoginEnabled":1,"isParentLoginAvailable":1,"deviceCountry":"IN"}}""")

        val next = launch()

        assertEquals(LoginLandingActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("param_login_type", -1))
        assertEquals(1, next.getIntExtra("param_guest_login_enabled", -1))
        assertEquals(1, next.getIntExtra("param_is_parent_login_available", -1))
    }

    /** Restart on request: ACTION_KILL relaunches the launcher's task, then ends the process (stopped here, in the test's JVM). */
    @Test
    fun aKillRequestRelaunchesTheLauncherTaskAndEndsTheProcess() {
        // Holds the status passed to System.exit; it stays null if exit is never called.
        var exitStatus: Int? = null
        System.setSecurityManager(object : SecurityManager() {
            // Allowing every other check lets the test run on, including the reset to null in
            // finally.
            override fun checkPermission(perm: java.security.Permission) {}
            // Recording the status and then throwing stops the exit, so the JVM keeps running the
            // tests.
            override fun checkExit(status: Int) { exitStatus = status; throw SecurityException("exit") }
        })
        try {
            // setup can throw the SecurityException from the blocked exit; it is swallowed here.
            Robolectric.buildActivity(KSplashActivity::class.java, Intent("ACTION_KILL")).setup()
        } catch (e: SecurityException) {
        } finally {
            // Removing the manager in finally keeps later tests free of it.
            System.setSecurityManager(null)
        }

        // Status 0 is a normal exit.
        assertEquals(0, exitStatus)
        val restart = shadowOf(app).nextStartedActivity
        // The restart goes to the component of the package's launch intent.
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, restart.component)
        // CLEAR_TASK on the restart intent drops the old task's activities.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
}
