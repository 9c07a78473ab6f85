/*
 * Tests UserLoginDetails.parseUserDetailsV2 on login answers built as JSON. User type 3 gives
 * TutorLoginDetails with its tutor id and the token. Type 1 gives StudentLoginDetails with its
 * parents. A missing token, or the unknown type 9, gives null.
 */
package co.valmera.app.data.model

import co.valmera.app.data.model.login_signup_otp.StudentLoginDetails
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The login answer is turned into the details of the user's role. */
@RunWith(RobolectricTestRunner::class)
class UserLoginDetailsTest {

    /**
     * Builds an answer with the given user type, a token and a refresh token; extra is placed
     * inside data after tokenExpiryTime, so it must start with a comma.
     */
    private fun answer(type: Int, extra: String = "") = JsonParser.parseString(
        """{"data":{"user":{"type":$type,"name":"Asha"},"token":"t1","refreshToken":"r1",
           "tokenExpiryTime":"99"$extra}}"""
    ).asJsonObject

    @Test
    fun roleDecidesTheDetailsClass() {
        val tutor = UserLoginDetails.parseUserDetailsV2(answer(3,
            ""","tutorId":7,"qualification":null,"experience":3,"premiumExpiry":null,"premiumStatus":1,"premiumType":null"""))
        assertTrue(tutor is TutorLoginDetails)
        assertEquals(7, (tutor as TutorLoginDetails).tutorId)
        assertEquals("t1", tutor.token)

        val student = UserLoginDetails.parseUserDetailsV2(answer(1,
            ""","course":"X","institution":null,"studentId":5,"parents":[{"type":2,"name":"P"}]"""))
        assertTrue(student is StudentLoginDetails)
        assertEquals(1, (student as StudentLoginDetails).parents.size)
    }

    @Test
    fun missingTokenOrUnknownRoleGivesNothing() {
        // The same shape as answer(3) but with no token field, which must give null.
        assertNull(UserLoginDetails.parseUserDetailsV2(JsonParser.parseString(
            """{"data":{"user":{"type":3},"refreshToken":"r","tokenExpiryTime":"1"}}""").asJsonObject))
        assertNull(UserLoginDetails.parseUserDetailsV2(answer(9)))
    }
}
