package feepayments

import mvp.BasePresenter2

/** The fee dashboard's presenter: who the user is (caretaker, admin, owner), a caretaker's tutors and the chosen one. */
interface MvpPresenter<V : PaymentsView> : BasePresenter2<V> {
    fun isCaretaker(): Boolean

    fun isAdmin(): Boolean

    fun isOwner(): Boolean

    /** The tutors whose fees the caretaker looks after. */
    fun loadTutors()

    /** The stored chosen tutor; -1 the caretaker's own (current) tutor id. */
    fun getSelectedTutorId(): Int

    fun getCurrentTutorId(): Int

    /** Stores the chosen tutor and builds the tabs for it. */
    fun updateSelectedTutor(tutorId: Int)

    /** Stores a tutor picked in the switcher (the screen then restarts). */
    fun saveSelectedTutorId(tutorId: Int)

    fun onTabPositionChanged(position: Int)
}
