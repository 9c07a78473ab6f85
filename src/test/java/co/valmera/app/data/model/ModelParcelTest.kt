/*
 * Robolectric tests that write Parcelable models into a Parcel and read them back through their
 * CREATOR, checking that the fields survive. The models are a test with sections parsed from JSON
 * by Gson, a card response that holds a position and an empty list, and video and onboarding
 * cards. For the cards, the JSON keys are read back under differently named properties.
 */
package co.valmera.app.data.model

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.cms.test.SingleTest
import co.valmera.app.data.model.dynamiccards.courseIn.CourseInBaseResponseModel
import co.valmera.app.data.model.dynamiccards.courseIn.CourseInResponseModel
import co.valmera.app.data.model.dynamiccards.kycVideos.KycVideoModel
import co.valmera.app.data.model.dynamiccards.onboarding.OnboardingModel
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Models passed between screens come back from a parcel as they went in. */
@RunWith(RobolectricTestRunner::class)
class ModelParcelTest {

    /**
     * Writes the value, rewinds, then reads with creator; the parcel is recycled once the object
     * is read.
     */
    private fun <T> roundTrip(value: Parcelable, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        // Without rewinding to 0, the read would start where writing ended, and the creator would
        // find no data.
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun aTestKeepsItsSectionsAndSettings() {
        val test = Gson().fromJson("""{"_id":"t1","name":"Unit test","duration":3600000,"totalMarks":40,"createdBy":"u7",
            "isSectionEnable":true,"sections":[{"_id":"s1","name":"Physics","numberOfQuestions":10,"order":1}]}""",
            SingleTest::class.java)
        // Only the fields asserted below are checked: name, duration as a Long, marks, section
        // names, the section flag and createdBy.
        val back = roundTrip(test, SingleTest.CREATOR)
        assertEquals("Unit test", back.name)
        assertEquals(3600000L, back.duration)
        assertEquals(40, back.totalMarks)
        assertEquals(listOf("Physics"), back.sections.map { it.name })
        assertTrue(back.isSectionEnable)
        assertEquals("u7", back.createdBy)
    }

    @Test
    fun aCardResponseKeepsItsPositionAndData() {
        // Built directly with an empty cardList, so the round trip must bring back a non-null list
        // of size 0.
        val response = CourseInResponseModel().apply { newPosition = 3; data = CourseInBaseResponseModel(cardList = arrayListOf()) }
        val back = roundTrip(response, CourseInResponseModel.CREATOR)
        assertEquals(3, back.newPosition)
        assertEquals(0, back.data!!.cardList!!.size)
    }

    @Test
    fun videoAndOnboardingCardsKeepTheirEntries() {
        val videos = Gson().fromJson("""{"title":"Get started","list":[{"title":"Verify your account","imageUrl":"https://img/1.png",
            "deeplink":{"screen":"SCREEN_KYC"}}]}""", KycVideoModel::class.java)
        val videosBack = roundTrip(videos, KycVideoModel.CREATOR)
        // The JSON "list" comes back as contents and "imageUrl" as icon, so these assertions also
        // pin how the model maps those keys.
        assertEquals(listOf("Verify your account"), videosBack.contents!!.map { it.title })
        assertEquals("https://img/1.png", videosBack.contents!![0].icon)
        assertEquals("SCREEN_KYC", videosBack.contents!![0].deeplinkModel!!.screen)

        val onboarding = Gson().fromJson("""{"title":"Set up","progress":50,"viewAll":{"text":"See all"},
            "progressTasks":[{"heading":"Add a batch","description":"Your first batch","deeplink":{"screen":"SCREEN_BATCHES"}}]}""",
            OnboardingModel::class.java)
        val onboardingBack = roundTrip(onboarding, OnboardingModel.CREATOR)
        assertEquals("See all", onboardingBack.viewAll!!.text)
        // progressTasks comes back as contents, whose entries are nullable, hence the !! on each.
        assertEquals(listOf("Add a batch"), onboardingBack.contents!!.map { it!!.heading })
        assertEquals("SCREEN_BATCHES", onboardingBack.contents!![0]!!.deeplink!!.screen)
    }
}
