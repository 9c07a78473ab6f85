package drawer

import co.valmera.app.ui.base.BaseActivity

/** The screens reached from the app's side drawer; the update drawer names them as where it was opened. */
abstract class DrawerBaseActivity : BaseActivity()
