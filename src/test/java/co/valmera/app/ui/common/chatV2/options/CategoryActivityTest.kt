/*
 * Checks the category picker that CategoryActivity shows as a bottom sheet once it is set up. The
 * tutor sheet, found under the OptionsBottomSheet tag, lists the categories from the chat server
 * and posts the ids picked when done is tapped. Two more tests recreate the activity and expect
 * the sheet to be restored under its tag: the tutor's by default, and the student's
 * CategoriesBottomSheet when IS_FROM_STUDENT is true.
 */
package co.valmera.app.ui.common.chatV2.options

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.waitFor
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.backend.Backend

/** Picking interest categories: the chat server's categories, the picked one saved; the tutor's and the student's sheets outlive a rotation. */
@RunWith(RobolectricTestRunner::class)
class CategoryActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.setAccessToken("token-1")
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Delegates to the shared waitFor helper, passing this test's backend.
     */
    private fun waitFor(done: () -> Boolean) = waitFor(backend, done)

    @Test
    fun aPickedCategoryIsSaved() {
        // Two categories with no subcategories, so a tap picks one directly: position 0 is Maths
        // (3) and position 1 is Physics (4).
        backend.answer("GET", "/chat/v1/orgs/1/categories", 200, """{"data":{"heading":"What do you teach?",
            "categories":[{"id":3,"name":"Maths","hasSubCategory":0},{"id":4,"name":"Physics","hasSubCategory":0}]}}""")
        backend.answer("POST", "/chat/v1/orgs/1/categories", 200, """{"message":"Saved"}""")
        val activity = Robolectric.buildActivity(CategoryActivity::class.java, Intent(app, CategoryActivity::class.java)).setup().get()
        // The sheet is already added by the time setup() returns, so it is looked up without
        // waiting; only its list needs waiting for.
        val sheet = activity.supportFragmentManager.findFragmentByTag("OptionsBottomSheet") as CategorySelectionSheet
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.rv_categories)!!
        waitFor { (list.adapter?.itemCount ?: 0) == 2 }
        // A manual layout makes the view holders exist, so the row can be tapped.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // The tap lands on the name view inside row 1, Physics, id 4.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.tv_name)!!.performClick()
        sheet.requireView().findViewById<View>(R.id.btn_done)!!.performClick()
        waitFor { backend.requests().any { it.method() == "POST" } }
        // The saved body holds only the picked id, 4.
        assertEquals("""{"categoryIds":[4]}""", backend.requests().single { it.method() == "POST" }.body())
        // The first request is the categories GET, and it carries the stored token as its
        // Authorization header.
        assertEquals("token-1", backend.requests().first().header("Authorization"))
    }

    @Test
    fun theSheetIsThereAgainAfterTheActivityIsRecreated() {
        // One category is enough, since this test checks only that the sheet is restored.
        backend.answer("GET", "/chat/v1/orgs/1/categories", 200, """{"data":{"categories":[{"id":3,"name":"Maths","hasSubCategory":0}]}}""")
        val controller = Robolectric.buildActivity(CategoryActivity::class.java, Intent(app, CategoryActivity::class.java)).setup()
        controller.recreate()
        assertNotNull(controller.get().supportFragmentManager.findFragmentByTag("OptionsBottomSheet") as CategorySelectionSheet?)
    }

    @Test
    fun aStudentsSheetIsThereAgainAfterTheActivityIsRecreated() {
        // The student extra switches the screen to the other sheet, found under a different tag;
        // no backend answer is set for this path.
        val intent = Intent(app, CategoryActivity::class.java).putExtra("IS_FROM_STUDENT", true)
        val controller = Robolectric.buildActivity(CategoryActivity::class.java, intent).setup()
        controller.recreate()
        assertNotNull(controller.get().supportFragmentManager.findFragmentByTag("CategoriesBottomSheet") as category.CategoriesBottomSheet?)
    }
}
