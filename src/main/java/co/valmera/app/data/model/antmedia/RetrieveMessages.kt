/*
 * Is itself an ArrayList of RetrieveMessagesItem and also holds a separate arrayList property. Its
 * three overrides just pass through to ArrayList.
 */
package co.valmera.app.data.model.antmedia

data class RetrieveMessages(
    val arrayList: ArrayList<RetrieveMessagesItem>
) : ArrayList<RetrieveMessagesItem>() {
    override fun remove(element: RetrieveMessagesItem): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): RetrieveMessagesItem {
        return super.removeAt(index)
    }

    override val size: Int
        get() = super.size
}
