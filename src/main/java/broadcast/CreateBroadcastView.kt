package broadcast

import mvp.BaseView

/** The broadcast screen (CreateBroadcastActivity) as its presenter sees it. */
interface CreateBroadcastView : BaseView {
    fun onBroadcastSent()

    fun hideProgress()
}
