/*
 * Holds one folder's id, name and subfolder flag as parsed from JSON.
 */
package co.valmera.app.data.model.liveClasses

import com.google.gson.annotations.SerializedName

data class FolderDetailsResult (
    @SerializedName("folderId") var folderId: Int? = -1,
    @SerializedName("folderName") var folderName: String? = "",
    @SerializedName("hasSubFolders") var hasSubFolders: Int? = -1
)
