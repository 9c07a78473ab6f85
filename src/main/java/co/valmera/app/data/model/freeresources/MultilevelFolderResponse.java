/*
 * Maps a response whose data object describes one level of a folder tree: the subfolders at that
 * level, the attachments in it, and the counts the server reports for each. Gson fills the outer
 * class from the data key and the nested MultilevelFolder from its fields, and callers read it
 * through getMultilevelFolder.
 */
package co.valmera.app.data.model.freeresources;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.notices.history.Attachment;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MultilevelFolderResponse extends BaseResponseModel
{
    @SerializedName("data")
    @Expose
    public MultilevelFolder multilevelFolder;

    public MultilevelFolder getMultilevelFolder() {
        return multilevelFolder;
    }

    public class MultilevelFolder{
        @SerializedName("folders")
        @Expose
        public ArrayList<FolderModel> folders;

        /**
         * The counts come straight from the JSON and are not derived from the list sizes, so they
         * can differ from folders.size() or attachments.size(); an absent key leaves the count at
         * 0.
         */
        @SerializedName("foldersCount")
        @Expose
        public int foldersCount=0;

        @SerializedName("attachmentsCount")
        @Expose
        public int attachmentsCount=0;

        @SerializedName("attachments")
        @Expose
        public ArrayList<Attachment> attachments;

        /**
         * Holds a nested StudyMaterialModel object parsed from the studyMaterialUrl key; null when
         * that key is absent.
         */
        @SerializedName("studyMaterialUrl")
        @Expose
        public StudyMaterialModel studyMaterialUrl;

        public ArrayList<Attachment> getAttachments() {
            return attachments;
        }

        public int getAttachmentsCount() {
            return attachmentsCount;
        }

        public ArrayList<FolderModel> getFolders() {
            return folders;
        }

        public int getFoldersCount() {
            return foldersCount;
        }

        public StudyMaterialModel getStudyMaterialUrl() {
            return studyMaterialUrl;
        }

        public void setAttachments(ArrayList<Attachment> attachments) {
            this.attachments = attachments;
        }

        public void setAttachmentsCount(int attachmentsCount) {
            this.attachmentsCount = attachmentsCount;
        }

        public void setFolders(ArrayList<FolderModel> folders) {
            this.folders = folders;
        }

        public void setFoldersCount(int foldersCount) {
            this.foldersCount = foldersCount;
        }

        public void setStudyMaterialUrl(StudyMaterialModel studyMaterialUrl) {
            this.studyMaterialUrl = studyMaterialUrl;
        }
    }
}
