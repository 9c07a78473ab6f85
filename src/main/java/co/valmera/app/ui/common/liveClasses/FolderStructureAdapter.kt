/*
 * Shows one level of folders, each with a checkbox, keeps a single selected row and tells
 * FolderStructureAdapterListener when a folder is selected or opened. Pages are appended with
 * addFolders and the list is emptied with clearFolders. selectedFolderId ticks a previously chosen
 * folder the first time that folder is bound.
 */
package co.valmera.app.ui.common.liveClasses

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.liveClasses.FolderDetailsResult
import databinding.ItemFolderBinding
import utils.isTrue
import utils.toVisibility

class FolderStructureAdapter(private var folderDetailsResultList: ArrayList<FolderDetailsResult>, private var folderStructureAdapterListener: FolderStructureAdapterListener, private var selectedFolderId: Int?): RecyclerView.Adapter<FolderStructureAdapter.FolderViewHolder>() {

    /**
     * -1 means no row is selected.
     */
    private var selectedPosition = -1

    override fun getItemCount(): Int = folderDetailsResultList.size

    fun addFolders(folderDetailsResultList: ArrayList<FolderDetailsResult>){
        this.folderDetailsResultList.addAll(folderDetailsResultList)
        // The new rows are inserted at the end of the list.
        notifyItemRangeInserted(this.folderDetailsResultList.size - folderDetailsResultList.size, folderDetailsResultList.size)
    }

    fun clearFolders() {
        // The selection is reset together with the rows, since the old position would point into
        // the emptied list.
        selectedPosition = -1
        val size = folderDetailsResultList.size
        folderDetailsResultList.clear()
        notifyItemRangeRemoved(0, size)
    }

    /**
     * Requires a selection: with selectedPosition at -1 the list lookup throws.
     */
    fun getSelectedFolder(): FolderDetailsResult {
        return folderDetailsResultList[selectedPosition]
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        holder.bind(folderDetailsResultList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder {
        val binding = ItemFolderBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return FolderViewHolder(binding)
    }

    inner class FolderViewHolder(
        private val globalFolderBinding: ItemFolderBinding
    ): RecyclerView.ViewHolder(globalFolderBinding.root) {
        fun bind(folderDetailsResult: FolderDetailsResult) {
            globalFolderBinding.tvFolderName.text = folderDetailsResult.folderName
            // The checkbox follows selectedPosition on every bind, so a rebind clears any tick on
            // the other rows.
            globalFolderBinding.cbSelect.isChecked = absoluteAdapterPosition == selectedPosition
            globalFolderBinding.ivOpenFolder.visibility = folderDetailsResult.hasSubFolders.isTrue().toVisibility()
            // The checkbox and the name share one selection rule. A tap on the selected row is
            // ignored; otherwise every row is rebound and the listener receives the folder.
            globalFolderBinding.cbSelect.setOnClickListener {
                if(selectedPosition == absoluteAdapterPosition) return@setOnClickListener
                selectedPosition = absoluteAdapterPosition
                notifyItemRangeChanged(0, folderDetailsResultList.size)
                folderStructureAdapterListener.onFolderSelected(folderDetailsResult)
            }
            globalFolderBinding.tvFolderName.setOnClickListener {
                if(selectedPosition == absoluteAdapterPosition) return@setOnClickListener
                selectedPosition = absoluteAdapterPosition
                notifyItemRangeChanged(0, folderDetailsResultList.size)
                folderStructureAdapterListener.onFolderSelected(folderDetailsResult)
            }
            globalFolderBinding.ivOpenFolder.setOnClickListener {
                // Only folders that have subfolders can be opened.
                if(folderDetailsResult.hasSubFolders.isTrue()) {
                    folderStructureAdapterListener.onFolderOpened(folderDetailsResult)
                }
            }
            // Check the initially selected folder once, then forget it
            if (selectedFolderId != -1 && !globalFolderBinding.cbSelect.isChecked && selectedFolderId == folderDetailsResult.folderId) {
                // This only ticks the box and leaves selectedPosition as it is. Resetting the id
                // to -1 stops later binds from ticking it again.
                globalFolderBinding.cbSelect.isChecked = true
                selectedFolderId = -1
            }
        }
    }

    interface FolderStructureAdapterListener {
        fun onFolderSelected(folderDetailsResult: FolderDetailsResult)

        fun onFolderOpened(folderDetailsResult: FolderDetailsResult)
    }
}
