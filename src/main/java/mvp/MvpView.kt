package mvp

/** The screen side of the recipient pickers' MVP (what their presenters talk to): a BaseView. */
interface MvpView : BaseView
