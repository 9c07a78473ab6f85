/*
 * A RecyclerView adapter over a list owned by the caller. Each row's name and icon come from the
 * local path when there is one, otherwise from the server url. A failed-upload label shows for
 * upload state 2. A remove tap is only reported through the listener given to setOnRemoveListener;
 * the adapter never removes the row itself. updateAttachment replaces a row in place after an
 * upload.
 */
package attachments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.notices.history.Attachment
import databinding.ItemAttachmentBinding
import utils.FileUtils
import java.io.File

/**
 * A list of remark attachments (picked, recorded or already on the server) on the submission
 * screens; each row shows the file's name and, when [removable], a remove button.
 */
class RemarkAttachmentsAdapter(
    private val context: Context,
    private val attachments: ArrayList<Attachment>,
    private val presenter: Any,
    private val downloadable: Boolean,
    private val removable: Boolean
) : RecyclerView.Adapter<RemarkAttachmentsAdapter.ViewHolder>() {

    private var onRemove: ((Attachment?) -> Unit)? = null

    /**
     * Until a listener is set, the remove button does nothing.
     */
    fun setOnRemoveListener(listener: (Attachment?) -> Unit) {
        onRemove = listener
    }

    /** Writes an upload's result (url, upload state) back into row [index]. */
    fun updateAttachment(index: Int, attachment: Attachment) {
        // index must lie within the list; ArrayList.set throws for an index out of range.
        attachments[index] = attachment
        notifyItemChanged(index)
    }

    override fun getItemCount(): Int = attachments.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemAttachmentBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val attachment = attachments[position]
        // A local file takes precedence over the url. Example: empty localPath, url
        // ".../files/report.pdf" and fileName "Report" give the name "Report", with the icon
        // picked from "pdf".
        val path = if (attachment.localPath.isNullOrEmpty()) attachment.url else attachment.localPath
        val name = if (attachment.localPath.isNullOrEmpty() && !attachment.fileName.isNullOrEmpty()) attachment.fileName else File(path ?: "").name
        holder.binding.tvAttachmentName.text = name
        holder.binding.ivFileType.setImageResource(FileUtils.getFileIconRes(File(path ?: "").extension))
        holder.binding.tvUploadFailed.visibility = if (attachment.isUploaded == 2) View.VISIBLE else View.GONE
        holder.binding.ivDownload.visibility = if (downloadable) View.VISIBLE else View.GONE
        holder.binding.ivRemove.visibility = if (removable) View.VISIBLE else View.GONE
        // The listener receives the bound attachment object, not a position.
        holder.binding.ivRemove.setOnClickListener { onRemove?.invoke(attachment) }
    }

    class ViewHolder(val binding: ItemAttachmentBinding) : RecyclerView.ViewHolder(binding.root)
}
