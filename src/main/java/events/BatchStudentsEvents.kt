package events

/*
 * Events of the batches area sent on the Application's primary event bus (getPrimaryEvents()).
 */

/** A batch's students changed: the list of the inactive students (isInactive) or the active ones reloads. */
class StudentsRefreshEvent @JvmOverloads constructor(val isInactive: Boolean = false)

/** A batch's code changed (the batch was edited): open students lists take the new code. */
class BatchCodeEvent(val batchCode: String?)

/** A batch's students changed (active ones if isActive): participant and co-owner lists reload. */
class UpdateParticipantsCoownerList(val isActive: Boolean)

/** Recorded video lists reload (their audience may have changed). */
class RefreshRecordedVideoList

/** Co-owner lists reload. */
class RefreshCoownerList

/** Students were added to a batch (from the batch screen's add-students flow). */
class StudentsAddedEvent(val added: Boolean)

/** A batch's students were added (from the add-students screen): the active list (isActive) or the inactive one reloads. */
class BatchStudentsEvent(val isActive: Boolean)

/** The add-students screen loaded the batch's students. */
class StudentsLoadedEvent
