package u9

import co.valmera.app.data.model.studentprofile.info.InfoItemModel

/** A field's document was tapped: open it. */
interface InfoItemClickListener {
    fun onFileSelect(info: InfoItemModel)
}
