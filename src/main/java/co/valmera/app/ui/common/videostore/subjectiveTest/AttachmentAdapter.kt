/*
 * Binds each row straight from the list it holds and passes row clicks back through one listener.
 * The screen replaces the whole list with setAttachments, or one entry with updateAttachment. A
 * row tap always notifies the listener first, and it opens the local file only when selectable is
 * set.
 */
package co.valmera.app.ui.common.videostore.subjectiveTest

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.notices.history.Attachment
import databinding.ItemAnswerSheetBinding

/**
 * The picked answer sheets: a row per sheet with its name and a delete button. The list is the
 * screen's own (rows it updates after an upload show in it). Opening a sheet needs the screen's
 * leave first ([setSelectable]).
 */
class AttachmentAdapter(private var attachments: ArrayList<Attachment>) : RecyclerView.Adapter<AttachmentAdapter.SheetHolder>() {

    interface OnAttachmentActionListener {
        fun onOpenRequested()

        fun onDeleteRequested(attachment: Attachment)
    }

    private var listener: OnAttachmentActionListener? = null
    /**
     * Starts false, so a row tap only notifies the listener until setSelectable(true) is called.
     */
    private var selectable = false

    fun setListener(listener: OnAttachmentActionListener) {
        this.listener = listener
    }

    fun setSelectable(selectable: Boolean) {
        this.selectable = selectable
    }

    fun setAttachments(attachments: ArrayList<Attachment>) {
        this.attachments = attachments
        notifyDataSetChanged()
    }

    /**
     * index must lie inside the current list, because ArrayList throws for an index out of range.
     */
    fun updateAttachment(index: Int, attachment: Attachment) {
        attachments[index] = attachment
        notifyItemChanged(index)
    }

    override fun getItemCount() = attachments.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SheetHolder(ItemAnswerSheetBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: SheetHolder, position: Int) {
        val attachment = attachments[position]
        holder.binding.tvFileName.text = attachment.fileName
        // The failed label shows only when isUploaded equals 2; any other value, including the
        // initial one, hides it.
        holder.binding.tvFailed.visibility = if (attachment.isUploaded == 2) View.VISIBLE else View.GONE
        holder.binding.ivDelete.setOnClickListener { listener?.onDeleteRequested(attachment) }
        holder.itemView.setOnClickListener {
            // The listener hears the tap before the file opens; with selectable false nothing is
            // opened.
            listener?.onOpenRequested()
            if (selectable) utils.FileUtils.openFile(holder.itemView.context, java.io.File(attachment.localPath))
        }
    }

    class SheetHolder(val binding: ItemAnswerSheetBinding) : RecyclerView.ViewHolder(binding.root)
}
