/*
 * Checks the contact picker as reached through the deeplink route. A fake contacts provider is
 * registered under the contacts authority, and the picker is built from the intent
 * DeeplinkNavigator returns. A tap on a row must then finish the activity with that contact in the
 * result. Because the provider's row order differs from the list's, the test also shows that the
 * picker orders contacts by name itself.
 */
package co.valmera.app.ui.common.pickcontact

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.data.model.contact.ContactModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import utils.DeeplinkNavigator

/**
 * The contact picker, opened as a web page's UTIL_CONTACTS deeplink opens it: it lists the
 * phone's contacts by name and returns the tapped one with its number cleaned up.
 */
@RunWith(RobolectricTestRunner::class)
class PickContactActivityTest {

    /** The phone's contacts: the rows the picker's query reads. */
    class Contacts : ContentProvider() {
        /**
         * Returning true lets Robolectric finish registering the provider.
         */
        override fun onCreate() = true
        /**
         * Whatever projection the picker asks for becomes the cursor's columns, so each
         * three-value row assumes a three-column projection; selection and sort order are ignored.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
            MatrixCursor(p).apply {
                // This number mixes a country code, spaces, parentheses and a dash; the test
                // expects +91987654321, with only the leading plus and the digits kept.
                addRow(arrayOf("Ravi", "+91 (98) 7654-321", null))
                addRow(arrayOf("Asha", "98450 12345", null))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Test
    fun returnsTheTappedContactWithACleanNumber() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Granted up front, so the picker can query contacts without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // com.android.contacts is the ContactsContract authority, so the picker's queries reach
        // the Contacts class above.
        Robolectric.setupContentProvider(Contacts::class.java, "com.android.contacts")
        val intent = DeeplinkNavigator.getDeeplinkIntent(app, DeeplinkModel(screen = "UTIL_CONTACTS"))!!
        val activity = Robolectric.buildActivity(PickContactActivity::class.java, intent).setup().get()
        // Runs the main looper's pending tasks, so the loaded rows reach the adapter.
        shadowOf(android.os.Looper.getMainLooper()).idle()

        val list = activity.findViewById<RecyclerView>(R.id.rv_contacts)!!
        // A RecyclerView adds no children until it is measured and laid out; the 1000 by 2000 box
        // fits both rows.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals(2, list.childCount)
        // The done button stays hidden here, so the single tap below is what ends the pick.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btn_done)!!.visibility)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // Ravi, after Asha

        val shadow = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        // The result holds a list, which here contains only the tapped contact.
        val picked = shadow.resultIntent.getParcelableArrayListExtra<ContactModel>("param_selected_contacts")!!
        assertEquals(listOf("Ravi" to "+91987654321"), picked.map { it.name to it.mobile })
    }
}
