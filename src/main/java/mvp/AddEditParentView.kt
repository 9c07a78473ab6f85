package mvp

/** The view of the add / edit parent form (AddEditParentActivity), as AddEditParentPresenter drives it. */
interface AddEditParentView : BaseView {
    fun fillContactDetails(name: String, mobile: String)

    fun onParentSaved()

    fun getCountryIso(): String
}
