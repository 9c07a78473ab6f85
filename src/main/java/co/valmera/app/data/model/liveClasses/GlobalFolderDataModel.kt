/*
 * Holds a folder list and its count. When built with no arguments, folderCount is -1 and the list
 * is null.
 */
package co.valmera.app.data.model.liveClasses

import com.google.gson.annotations.SerializedName

data class GlobalFolderDataModel(
    @SerializedName("folderDetailsResult")var folderDetailsResult: ArrayList<FolderDetailsResult>? = null,
    @SerializedName("folderCount")var folderCount: Int? = -1
)
