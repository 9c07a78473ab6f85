/*
 * Identifies a parent folder by numeric id and name, referenced from ExistingDataV3.
 */
package co.valmera.app.data.model.antmedia.getExistingSession

data class ParentFolderDetails(
    val folderId: Int,
    val folderName: String
)
