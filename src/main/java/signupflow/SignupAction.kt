package signupflow

// What the sign-up screen does once its request is answered.

enum class SignupAction {
    /** The contact still needs verifying: the OTP step opens, then sign-up is sent again with its token. */
    OPEN_OTP,

    /** The account exists and the session started: the home opens. */
    OPEN_HOME
}
