/*
 * Pins down helper rules under Robolectric, one test per area. It covers yes/no flags and user
 * types, server timestamps shown in the local zone, tax totals, rupee amounts, the upload size
 * range, copying a picked file into the cache, attachment kinds, and class times and video links.
 * The time test swaps the default time zone and restores it in finally. The file tests create and
 * remove their own files or register a stub provider.
 */
package utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.TimeZone

/** The rules screens rest on: server flags, user types, times, fee totals, amounts, uploads, picked files, video links. */
@RunWith(RobolectricTestRunner::class)
class HelperRulesTest {

    @Test
    fun serverFlagsReadAlike() {
        assertTrue(ViewUtils.isTrue(AppConstants.YesNo.YES.value))
        assertFalse(ViewUtils.isTrue(AppConstants.YesNo.NO.value))
        // Only YES reads as true; NO and INVALID both read false.
        assertFalse(ViewUtils.isTrue(AppConstants.YesNo.INVALID.value))
        assertTrue("true".isTrue())
        assertFalse(null.isTrue())
        assertTrue(0.isNo())
        assertEquals(1, true.toFlag())
        assertFalse(AppConstants.UserType.PARENT.value.isUnknownType())
        // 7 is not one of the known user type values, so it counts as unknown.
        assertTrue(7.isUnknownType())
    }

    @Test
    fun serverTimesShowInTheLocalZone() {
        // The default zone is saved and restored in finally so other tests keep their own zone
        // even if an assert fails.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
        try {
            // 20:00 UTC plus Kolkata's five and a half hours is 01:30 the next day, so the shown
            // date moves forward one day.
            assertEquals("15-01-2024",
                DateUtils3.formatDate("2024-01-14T20:00:00.000Z", DateUtils3.SERVER_TIMESTAMP, DateUtils3.DATE_FORMAT_DATE_DASH))
            // Input that does not parse comes back unchanged, not empty or null.
            assertEquals("not a date", DateUtils3.formatDate("not a date", DateUtils3.SERVER_TIMESTAMP, "dd-MM-yyyy"))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun taxIsAddedOnlyWhenFeesExcludeIt() {
        // Excluding tax, 1000 plus 18 percent is 1180; including tax, the total stays 1000.
        assertEquals(1180.0, DateUtils2.calculateTotal(1000, AppConstants.TaxType.FEES_EXCLUDING_TAX.value, 18f), 0.001)
        assertEquals(1000.0, DateUtils2.calculateTotal(1000, AppConstants.TaxType.FEES_INCLUDING_TAX.value, 18f), 0.001)
    }

    @Test
    fun amountsShowWithTheRupeeSign() {
        val formatter = CurrencyFormatter.getInstance()
        // A whole amount drops its decimals; with 2 digits asked for, 1500.5 shows as 1,500.50;
        // text that is no number shows as zero.
        assertEquals("\u20B91,500", formatter.formatAmount("1500.0"))
        assertEquals("\u20B91,500.50", formatter.formatAmount("1500.5", 2))
        assertEquals("\u20B90", formatter.formatAmount("n/a"))
    }

    @Test
    fun uploadsAreOneKilobyteToFortyMegabytes() {
        val file = java.io.File.createTempFile("upload", ".pdf")
        try {
            file.writeBytes(ByteArray(512))
            // 512 bytes is below one kilobyte and is refused; 2048 bytes falls in range and
            // passes.
            assertFalse(ErrorLogger.isFileSizeValid(file))
            file.writeBytes(ByteArray(2048))
            assertTrue(ErrorLogger.isFileSizeValid(file))
        } finally {
            file.delete()
        }
    }

    /** Another app's file, named by its provider. */
    class PickedFileProvider : android.content.ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query answers one row whose display name carries parent-directory parts before the
         * file name.
         */
        override fun query(uri: android.net.Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            android.database.MatrixCursor(arrayOf(android.provider.OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("../../shared_prefs/notes.txt")) }
        override fun getType(uri: android.net.Uri): String? = null
        override fun insert(uri: android.net.Uri, values: android.content.ContentValues?): android.net.Uri? = null
        override fun delete(uri: android.net.Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: android.net.Uri, values: android.content.ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun aPickedFileIsCopiedIntoTheCacheUnderItsLastName() {
        // Registers the stub provider under the picked.files authority so the URI below resolves
        // to it.
        org.robolectric.Robolectric.setupContentProvider(PickedFileProvider::class.java, "picked.files")
        val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
        val uri = android.net.Uri.parse("content://picked.files/doc/1")
        // The shadow resolver serves these bytes when the URI is opened.
        org.robolectric.Shadows.shadowOf(context.contentResolver).registerInputStream(uri, java.io.ByteArrayInputStream("my notes".toByteArray()))
        val path = FileUtils.getPathFromUri(context, uri.toString())
        // Only the last segment of the display name is used, so the copy lands directly in the
        // cache directory as notes.txt.
        assertEquals(java.io.File(context.cacheDir, "notes.txt").absolutePath, path)
        assertEquals("my notes", java.io.File(path!!).readText())
    }

    @Test
    fun attachmentKindFromMimePathOrExtension() {
        assertTrue(FileUtils.isImage("image/png"))
        // An upper-case JPG extension on a path still counts as an image, while a pdf path does
        // not.
        assertTrue(FileUtils.isImage("/sdcard/DCIM/answer.JPG"))
        assertTrue(FileUtils.isDocument("pdf"))
        assertFalse(FileUtils.isImage("/sdcard/notes.pdf"))
    }

    @Test
    fun classTimingsAndVideoLinks() {
        // Adding one hour to 23:30 wraps past midnight to 00:30.
        assertEquals("00:30:00", DateUtils.addHours("23:30:00", 1))
        // The id is taken from a short link with a trailing query and from a watch link whose v
        // parameter is not first; an unrelated host gives null.
        assertEquals("dQw4w9WgXcQ", DateUtils.extractVideoId("https://youtu.be/dQw4w9WgXcQ?t=3"))
        assertEquals("dQw4w9WgXcQ", DateUtils.extractVideoId("https://www.youtube.com/watch?list=x&v=dQw4w9WgXcQ"))
        assertEquals(null, DateUtils.extractVideoId("https://example.org/video"))
    }
}
