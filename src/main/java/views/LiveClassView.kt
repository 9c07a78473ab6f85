/*
 * Callbacks a live-class presenter calls on its screen, one for each kind of answer. They cover
 * live data, sessions and assignees; sessions created, deleted or force-ended; slot suggestions
 * and overlaps; and errors. It adds these to BaseView.
 */
package views

import co.valmera.app.data.model.antmedia.CreateSessionErrorModel
import co.valmera.app.data.model.antmedia.createSessionRM.CreateData
import co.valmera.app.data.model.antmedia.getExistingSession.ExistingData
import co.valmera.app.data.model.liveClasses.AssigneeData
import co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel
import co.valmera.app.data.model.liveClasses.LiveDataResponseModel
import co.valmera.app.data.model.liveClasses.SessionDataModel
import co.valmera.app.data.model.liveClasses.SessionResponse
import co.valmera.app.data.model.liveClasses.SlotsLiveClassSuggestionDataModel
import mvp.BaseView

/** What the live-class screen (AgoraLiveClassesActivity) shows of its presenter's answers. */
interface LiveClassView : BaseView {
    fun onLiveDataFetched(liveDataResponse: LiveDataResponseModel)
    fun onSessionDetailsFetched(sessions: SessionResponse)
    fun onExistingSessionFetched(response: ExistingData)
    fun onLiveSessionCreated(response: CreateLiveSessionResponseModel)
    fun onSessionCreated(response: CreateData)
    fun onSessionDeleted()
    fun onForceEndSuccess()
    /**
     * A failed session creation gets the server's error model, apart from the plain message of
     * showError.
     */
    fun onCreateSessionError(errorData: CreateSessionErrorModel)
    /**
     * The list may be null.
     */
    fun onAssigneesFetched(assigneeList: ArrayList<AssigneeData>?)
    fun onSlotSuggestionsFetched(suggestionDataModel: SlotsLiveClassSuggestionDataModel)
    fun onOverlappingSessionsFetched(sessionDataModel: SessionDataModel)
    /**
     * A plain message, which may be null.
     */
    fun showError(message: String?)
}
