package landing

import co.valmera.app.data.model.base.UserBaseModel

/** The tapped push's landing screen's presenter: who the user is, where a deeplink opens for them. */
interface Presenter<V> {
    fun attachView(view: V)

    fun isTutor(): Boolean

    fun isStudent(): Boolean

    fun isLoggedIn(): Boolean

    /** Keeps the push's payload (JSON) as it came. */
    fun setPushPayload(payload: String?)

    /** The user a deeplink is opened for (its type). */
    fun getDeeplinkTypeInfo(): UserBaseModel
}
