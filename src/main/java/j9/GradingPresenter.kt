package j9

import com.google.gson.JsonObject
import mvp.BasePresenter2

/** The custom grading screen's presenter: the org's A–F bands, read and saved. */
interface GradingPresenter<V : CustomGradingView> : BasePresenter2<V> {
    fun fetchGrades()

    /** [payload] is {"grades": {"A": {"min", "max"}, …}}. */
    fun saveGrades(payload: JsonObject)
}
